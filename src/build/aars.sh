#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (classes into target/classes),
# makes R with aapt from the app's and the AARs' resources, and writes the config
# that tells Robolectric where the merged manifest, resources and assets are.
set -euo pipefail
top=$(pwd)
t=$top/target
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=() pkgs=()
for aar in "$t"/aar/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && jar xf "$aar")
  fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$t/classes" && jar xf "$j" && rm -rf META-INF)
  done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
# AARs that only the tests use (Robolectric's): classes only, into target/test-classes
for aar in "$t"/aar-test/*.aar; do
  [ -f "$t/aar/$(basename "$aar")" ] && continue
  d=${aar%.aar}
  [ -d "$d" ] || { mkdir -p "$d" && (cd "$d" && jar xf "$aar"); }
  [ -f "$d/classes.jar" ] && (cd "$t/test-classes" && jar xf "$d/classes.jar" && rm -rf META-INF)
done
extra=$(IFS=:; echo "${pkgs[*]}:com.ss.common:com.ss.arison:com.talsavia.core:talsavia.indi.piping")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  "${assets[@]}" -I "$fw" --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<CFG
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_resources=$top/src/main/res
android_merged_assets=$top/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.ss.aris
CFG
