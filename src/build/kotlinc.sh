#!/usr/bin/env bash
# Kotlin step, run by Maven (exec-maven-plugin) in process-sources, after android-res.sh.
# Compiles the .kt files under src/main/java with Kotlin 1.7 and the Kotlin Android Extensions
# compiler plugin (kotlinx.android.synthetic.*, read from src/main/res/layout). That plugin is built
# for kotlin-compiler-embeddable, which kotlin-maven-plugin cannot load, so kotlinc runs here in a
# JVM of its own; maven-dependency-plugin has copied the compiler to target/kotlinc/lib and the
# plugin to target/kotlinc/plugins. kotlinc sees the Java sources and R.java for symbols only; javac
# compiles those afterwards, with the Kotlin classes (copied into target/classes) on its class path.
# (kotlinc cannot write straight into target/classes: with its -d folder on the class path it fails
# to resolve nested supertypes of the AAR classes unpacked there.)
# usage: kotlinc.sh <project basedir> <project build directory> <R package> <compile class path>
set -euo pipefail
base=$1
build=$2
pkg=$3
classpath=$4
out=$build/kotlin-classes
rm -rf "$out"
mkdir -p "$out"
if [ -z "$(find "$base/src/main/java" -name '*.kt' -print -quit)" ]; then exit 0; fi
java=java
[ -n "${JAVA_HOME:-}" ] && java=$JAVA_HOME/bin/java
"$java" -cp "$build/kotlinc/lib/*" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler \
  -no-stdlib -no-reflect -Xskip-metadata-version-check -jvm-target 1.8 \
  -d "$out" -classpath "$classpath" \
  -Xplugin="$build/kotlinc/plugins/kotlin-android-extensions.jar" \
  -P "plugin:org.jetbrains.kotlin.android:package=$pkg" \
  -P "plugin:org.jetbrains.kotlin.android:variant=main;$base/src/main/res" \
  "$base/src/main/java" "$build/generated-sources/r"
cp -r "$out"/. "$build/classes/"
