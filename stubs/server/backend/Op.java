// One operation of the in-process backend replacement: computes the envelope's "value" from the request.
package backend;

import com.google.gson.JsonElement;

public interface Op {
    JsonElement handle(Call call) throws Fail;
}
