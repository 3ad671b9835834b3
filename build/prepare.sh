#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, links resources with aapt v1, writes Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target M=$PWD/src/main/AndroidManifest.xml FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FW ] || { echo "prepare.sh: apt-get install -y aapt android-framework-res" >&2; exit 1; }
pkg() { grep -oE '\spackage="[^"]+"' "$1" | head -1 | cut -d'"' -f2 || true; }
rm -rf "$T/aars" "$T/generated-sources/r"
mkdir -p "$T/aars" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
app=$(pkg "$M") res=() pkgs=()
for a in "$T"/aar-deps/*.aar; do
  n=$(basename "$a" .aar) d=$T/aars/$n
  unzip -qo "$a" -d "$d"
  case $n in com.android.support.support-compat-*|com.android.support.recyclerview-v7-*) ow=-n ;; *) ow=-o ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q $ow "$j" -d "$T/classes"; done
  [ $ow = -n ] && continue
  p=$(pkg "$d/AndroidManifest.xml")
  [ -n "$p" ] && [ "$p" != "$app" ] && [[ " ${pkgs[*]} " != *" $p "* ]] && pkgs+=("$p")
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]+)">\s*</id>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
  fi
done
IFS=: extra="${pkgs[*]}"
aapt package -f -m --auto-add-overlay -M "$M" -S src/main/res "${res[@]}" -I $FW \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' \
  "$T/resources.ap_" "$M" "$app" > "$T/test-classes/com/android/tools/test_config.properties"
