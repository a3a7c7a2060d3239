#!/usr/bin/env bash
# Android resource step, run by Maven (exec-maven-plugin) in generate-sources, after
# maven-dependency-plugin (copy-dependencies; it cannot unpack type aar) has copied every
# AAR into target/aars/ (main) and target/test-aars/ (test only).
#  1. unpacks each AAR into a folder of its own beside it, rewrites the one aapt2-only tag
#     seen in them, and puts its classes.jar (and libs/*.jar) onto the class path by
#     extracting it into target/classes (test AARs: target/test-classes);
#  2. runs Debian's aapt over the app's res/ and every AAR's res/ (app first, so it wins),
#     writing R.java for the app and for every library package that has resources
#     (target/generated-sources/r) and the binary resource APK that Robolectric loads
#     (target/android/resources.ap_).
# usage: android-res.sh <project basedir> <project build directory> [more R packages, colon-separated]
set -euo pipefail
base=$1
build=$2
more_r=${3:-}
aapt=${AAPT:-aapt}
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v "$aapt" >/dev/null || { echo "android-res.sh: '$aapt' not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "android-res.sh: $framework not found: apt-get install -y android-framework-res" >&2; exit 1; }

gen=$build/generated-sources/r
out=$build/android
rm -rf "$gen" "$out"
mkdir -p "$gen" "$out" "$build/classes" "$build/test-classes"

explode() { # <folder of AARs> <destination class folder>
  local a d j
  [ -d "$1" ] || return 0
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    d=${a%.aar}/
    rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "$a")
    # aapt2-only shorthand that aapt 1 rejects: <id name="x"/> -> <item type="id" name="x"/>
    if [ -d "${d}res" ]; then
      find "${d}res" -path '*/values*/*.xml' -exec sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
    for j in "${d}classes.jar" "${d}"libs/*.jar; do
      if [ -f "$j" ]; then (cd "$2" && jar xf "$j" && rm -rf META-INF/MANIFEST.MF); fi
    done
  done
}
explode "$build/aars" "$build/classes"
explode "$build/test-aars" "$build/test-classes"

res=()
[ -d "$base/src/main/res" ] && res+=(-S "$base/src/main/res")
pkgs=()
[ -n "$more_r" ] && IFS=: read -r -a pkgs <<< "$more_r"
if [ -d "$build/aars" ]; then
  for d in "$build"/aars/*/; do
    [ -d "${d}res" ] && res+=(-S "${d}res")
    # a library needs its own R class only if it has resources (non-empty R.txt)
    if [ -s "${d}R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -n1)")
    fi
  done
fi
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]:-}")
echo "android-res.sh: aapt over $(( ${#res[@]} / 2 )) res folders (app + AARs); R for the manifest package and ${#pkgs[@]} more: $extra"
"$aapt" package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${res[@]}" "${assets[@]}" \
  -J "$gen" -F "$out/resources.ap_" \
  ${extra:+--extra-packages "$extra"}
