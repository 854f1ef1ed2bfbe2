#!/usr/bin/env bash
# Build step run by Maven before compiling: takes each AAR's classes onto the class path
# (target/classes), hands each AAR's res/ to Debian's aapt with the app's, and has aapt make
# R for cn.galvivo and the libraries' packages plus the resource apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes/com/android/tools" "$T/generated-sources/r"
pkgs=()
res=(-S src/main/res)
for aar in "$T"/aars/*.aar; do
  [ -f "$aar" ] || continue
  d="$T/aar/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  for j in "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"
  done
  # Debian's aapt reads an id as <item type="id" .../>, not the short <id .../> tag of newer AARs (lifecycle 2.5)
  [ -d "$d/res" ] && grep -rl '<id ' "$d/res" | xargs -r sed -i 's/<id name=/<item type="id" name=/g' || true
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
# Robolectric's own AARs (androidx.test) go on the test class path only.
mkdir -p "$T/test-classes"
for aar in "$T"/test-aars/*.aar; do
  [ -f "$aar" ] && [ ! -f "$T/aars/$(basename "$aar")" ] || continue
  unzip -qo -p "$aar" classes.jar > "$T/aar/test.jar"
  unzip -qo "$T/aar/test.jar" -d "$T/test-classes"
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" -I "$FW" \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) \
  -J "$T/generated-sources/r" ${extra:+--extra-packages "$extra"} -F "$T/resources.ap_"
here=$(pwd)
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_merged_assets=$here/src/main/assets
android_resource_apk=$here/$T/resources.ap_
android_custom_package=cn.galvivo
PROPS
