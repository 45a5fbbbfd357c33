#!/bin/sh
# Fetches the Android libraries' AARs, merges their classes into one jar and runs aapt over the
# app's and the libraries' resources, giving the R classes and the resource apk Robolectric reads.
set -eu
cd "$(dirname "$0")"; APP=$(pwd); OUT=$APP/prep/out
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$OUT"; mkdir -p "$OUT/dl" "$OUT/aars" "$OUT/classes" "$OUT/gen" "$OUT/test-resources/com/android/tools"
mvn -q -f prep/pom.xml dependency:copy-dependencies -DoutputDirectory="$OUT/dl"
RES_ARGS=""; PKGS=""
for aar in "$OUT"/dl/*.aar; do
  n=$(basename "$aar" .aar); d="$OUT/aars/$n"
  mkdir -p "$d"; (cd "$d" && unzip -q -o "$aar")
  case "$n" in monitor-*) cp "$d/classes.jar" "$OUT/androidx-test-monitor.jar"; continue ;; esac
  (cd "$OUT/classes" && unzip -q -o "$d/classes.jar")
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$OUT/classes" && unzip -q -o "$j"); done
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f | head -1)" ]; then RES_ARGS="$RES_ARGS -S $d/res"; fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  PKGS="${PKGS:+$PKGS:}$pkg"
done
for j in "$OUT"/dl/*.jar; do (cd "$OUT/classes" && unzip -q -o "$j"); done
rm -rf "$OUT/classes/META-INF"
(cd "$OUT/classes" && jar cf "$OUT/support-libs.jar" .)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res $RES_ARGS \
  -I "$FW" \
  --extra-packages "$PKGS" \
  -J "$OUT/gen" \
  -F "$OUT/resources.ap_"
cat > "$OUT/test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$APP/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=com.dp.videoplayer
PROPS
