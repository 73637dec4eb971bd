#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar (classes into target/classes, resources aside)
# and links src/main/res with theirs by Debian's aapt: R.java for the app and each library, and
# the resource APK (target/app.ap_) that Robolectric loads.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/classes $T/generated-sources/r $T/aar-x
res=""
pkgs=""
for aar in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    # exit code 11: a jar with nothing but META-INF
    [ ! -f "$jar" ] || unzip -q -o "$jar" -d $T/classes -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
  done
  [ -d "$d/res" ] && res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages "${pkgs#:}" -F $T/app.ap_
