#!/bin/bash
# Android resource/AAR step for the Maven build (run by exec-maven-plugin in generate-sources).
# Args: $1 = build dir (default target), $2 = android-all jar (source of the API 30-35 attr ids)
#  1. unzip every AAR copied by maven-dependency-plugin; put its classes.jar (+ libs/*.jar) content
#     into <build>/classes (main scope) or <build>/test-classes (test-only AARs, e.g. androidx.test:monitor)
#  2. link app res + all library res with Debian's aapt against API 29 framework-res.apk plus a small
#     "framework extension" with the API 30-35 attrs (android:lStar ...) at their real ids
#  3. write <build>/generated-sources/r/**/R.java for every library package (the app's R is src/main/java/.../R.java)
#  4. write com/android/tools/test_config.properties for Robolectric
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=${1:-$base/target}
ANDROID_ALL=${2:-$(ls ~/.m2/repository/org/robolectric/android-all/15-*/android-all-15-*.jar | head -1)}
APP_PACKAGE=rbi.android.app
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# extra Android library source trees (each may have res/, assets/, AndroidManifest.xml); highest priority first
# build/extra-android-libs.txt: "<dir relative to project> <R package>" per line
EXTRA_LIBS=()
if [ -f "$base/build/extra-android-libs.txt" ]; then
  while read -r dir pkg; do [ -n "$dir" ] && EXTRA_LIBS+=("$base/$dir|$pkg"); done < "$base/build/extra-android-libs.txt"
fi

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f $FRAMEWORK ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf $t/aar/x $t/aar/res $t/generated-sources/r
mkdir -p $t/aar/x $t/aar/res $t/classes $t/test-classes $t/generated-sources/r

unpack() { # $1=aar $2=classes dir
  local n=$(basename $1 .aar) d=$t/aar/x/$(basename $1 .aar)
  mkdir -p $d && unzip -q -o $1 -d $d
  for j in $d/classes.jar $d/libs/*.jar; do if [ -f "$j" ]; then unzip -q -o "$j" -d $2; fi; done
  echo $d
}
LIBDIRS=() S=() A=() PK=()
for a in $t/aar/main/*.aar; do LIBDIRS+=("$(unpack $a $t/classes)"); done
for a in $t/aar/test/*.aar; do if [ ! -f $t/aar/main/$(basename $a) ]; then unpack $a $t/test-classes >/dev/null; fi; done
for e in "${EXTRA_LIBS[@]}"; do LIBDIRS+=("${e%%|*}"); PK+=("${e##*|}"); done

# resources: aapt1 wants <item type="id" name=.../> instead of aapt2's <id name=.../>
for d in "${LIBDIRS[@]}"; do
  p=$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml 2>/dev/null | head -1 | sed 's/package="//;s/"//' || true)
  if [ -n "$p" ] && [ "$p" != "$APP_PACKAGE" ]; then PK+=("$p"); fi
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then
    r=$t/aar/res/$(basename $d); cp -r $d/res $r
    grep -rl '<id ' $r | xargs -r sed -i -E 's#<id (name="[^"]*")[[:space:]]*/>#<item type="id" \1/>#g'  || true
    S+=(-S $r)
  fi
  if [ -d $d/assets ]; then A+=(-A $d/assets); fi
done
if [ -d $base/src/main/assets ]; then A=(-A $base/src/main/assets "${A[@]}"); fi

# framework extension: attrs added in API 30..35 with their real ids (from android-all's android.R.attr;
# 16844294 = 0x01010606, the last attr of the API 29 framework-res.apk)
fw=$t/aar/fwext; mkdir -p $fw/res/values
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $fw/AndroidManifest.xml
javap -constants -cp "$ANDROID_ALL" 'android.R$attr' | awk -v d=$fw/res/values '$4=="int" && $7+0>16844294 {
  a=a "<attr name=\"" $5 "\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>\n"
  p=p sprintf("<public type=\"attr\" name=\"%s\" id=\"0x%08x\"/>\n", $5, $7)}
  END {printf "<resources>\n%s</resources>\n", a > d "/attrs.xml"; printf "<resources>\n%s</resources>\n", p > d "/public.xml"}'
aapt package -f -x -M $fw/AndroidManifest.xml -S $fw/res -F $t/aar/fwext.apk

extra=$(printf '%s\n' "${PK[@]}" | sort -u | paste -sd: -)
aapt package -f -m --non-constant-id --auto-add-overlay \
  -M $base/src/main/AndroidManifest.xml -S $base/src/main/res "${S[@]}" "${A[@]}" \
  -I $FRAMEWORK -I $t/aar/fwext.apk \
  --extra-packages "$extra" -J $t/generated-sources/r -F $t/resources.ap_ 2>$t/aapt.log || { cat $t/aapt.log >&2; exit 1; }
grep -v '^ResourceType W' $t/aapt.log >&2 || true  # the extension's attrs past API 29's entry count warn harmlessly
rm -f $t/generated-sources/r/${APP_PACKAGE//.//}/R.java  # the committed R.java is the app's R

mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=$APP_PACKAGE
P
echo "android-resources: ${#LIBDIRS[@]} libraries, R for $(echo $extra | tr : '\n' | wc -l) packages"
