#!/bin/bash
# Explode AARs (copied by maven-dependency-plugin into target/aars), put their classes on the
# class path (target/classes), and run Debian's aapt over app + AAR res to make R.java + resources.ap_.
set -euo pipefail
BASE=${1:-.}; cd "$BASE"
T=target; EX=$T/aar-exploded; GEN=$T/generated-sources/r
rm -rf "$EX" "$GEN"; mkdir -p "$EX" "$GEN" $T/classes $T/test-classes/com/android/tools
res=(-S src/main/res); pkgs=(com.dalsazo.lib)
for aar in $T/aars/*.aar; do
  d=$EX/$(basename "$aar" .aar); mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $T/classes; rm -f $T/classes/module-info.class
  done
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -s "$d/R.txt" ]; then pkgs+=("$pkg"); fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt2-only syntax -> aapt1: <id name="x"/> becomes <item type="id" name="x"/>
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"/>#<attr name="\1"/>#g' -e '/<attr name="android:lStar"\/>/d' {} +
    res+=(-S "$d/res")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" \
  --extra-packages "$extra" \
  -J "$GEN" -F $T/resources.ap_
set +x
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.garrodex.invoice_web
PROPS
