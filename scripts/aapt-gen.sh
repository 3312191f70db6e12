#!/bin/bash
# 1) unpacks every AAR that maven-dependency-plugin:copy-dependencies put in <aar-files>
#    into <target>/aars/<name>/ and extracts their classes.jar (+ libs/*.jar) into
#    <target>/aar-classes (one folder for javac and surefire);
# 2) runs Debian's aapt: R.java for the app package and for every AAR package that has
#    resources, plus the binary resource package (.ap_) Robolectric loads.
# usage: aapt-gen.sh <basedir> <target-dir>
set -euo pipefail
BASE=$1; T=$2
FILES=$T/aar-files; AARS=$T/aars; CLASSES=$T/aar-classes
GEN=$T/generated-sources/r; APK=$T/resources.ap_
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml

rm -rf "$AARS" "$CLASSES" "$GEN"; mkdir -p "$AARS" "$CLASSES" "$GEN"
shopt -s nullglob
for f in "$FILES"/*.aar; do
  d=$AARS/$(basename "$f" .aar); mkdir -p "$d"
  unzip -q -o "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$CLASSES"
  done
done

args=()
[ -d "$BASE/src/main/res" ] && args+=(-S "$BASE/src/main/res")   # app first: the leftmost -S wins
[ -d "$BASE/src/main/assets" ] && args+=(-A "$BASE/src/main/assets")
pkgs=()
for d in "$AARS"/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  has_res=0
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then args+=(-S "$d/res"); has_res=1; fi
  # an AAR needs its own R class if it has resources or an R.txt with symbols
  if [ -n "$pkg" ] && { [ $has_res = 1 ] || [ -s "$d/R.txt" ]; }; then pkgs+=("$pkg"); fi
done
extra=$(printf "%s\n" "${pkgs[@]}" | grep -vx "me.dm7.barcodescanner.zxing" | sort -u | paste -sd: -)
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" "${args[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" ${extra:+--extra-packages "$extra"} \
  -F "$APK"
