#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes.jar (and libs/*.jar)
# contents into target/classes (target/test-classes for test-only AARs), and runs Debian's aapt
# over the app's res and every AAR's res to make R.java (the app and each library package) and
# the resource APK that Robolectric reads.
# Usage: tools/android-resources.sh <project.basedir> <project.build.directory>
set -euo pipefail
BASE=$(cd "$1" && pwd)
OUT=$2
mkdir -p "$OUT"; OUT=$(cd "$OUT" && pwd)
AAPT=${AAPT:-aapt}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
GEN=$OUT/generated-sources/aapt
APK=$OUT/resources.apk
UNP=$OUT/aar-unpacked

command -v "$AAPT" >/dev/null || { echo "ERROR: aapt not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "ERROR: $FRAMEWORK missing (apt-get install android-framework-res)" >&2; exit 1; }

rm -rf "$UNP" "$GEN"
mkdir -p "$UNP" "$GEN" "$OUT/classes" "$OUT/test-classes"

res_args=(-S "$BASE/src/main/res")
pkgs=()

# $1 = folder of *.aar, $2 = class output folder, $3 = "res" to collect resources too
unpack() {
  local aar name d pkg j rc
  shopt -s nullglob
  for aar in "$1"/*.aar; do
    name=$(basename "$aar" .aar)
    d=$UNP/$name
    [ -d "$d" ] && continue
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      rc=0; unzip -qq -o "$j" -d "$2" -x 'META-INF/*' >/dev/null 2>&1 || rc=$?
      # 11: a jar without META-INF, nothing to exclude
      [ $rc -eq 0 ] || [ $rc -eq 11 ] || { echo "ERROR: unzip $j failed ($rc)" >&2; exit 1; }
    done
    if [ "$3" = res ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      res_args+=(-S "$d/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      [ -n "$pkg" ] && pkgs+=("$pkg")
    fi
  done
  shopt -u nullglob
}
unpack "$OUT/aars/main" "$OUT/classes" res
unpack "$OUT/aars/test" "$OUT/test-classes" nores

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK" \
  "${res_args[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -J "$GEN" -F "$APK"

# Robolectric reads this from the test class path.
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
mkdir -p "$OUT/test-classes/com/android/tools"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$app_pkg
PROPS
