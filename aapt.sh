#!/bin/sh
# Unpacks the support-library AARs, then makes R for the app, com.wang.avi and each AAR with resources.
set -e
command -v aapt >/dev/null || { echo "aapt.sh: run: apt-get install -y aapt android-framework-res" >&2; exit 1; }
T=target; FW=/usr/share/android-framework-res/framework-res.apk
S=""; PKGS=com.wang.avi
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf $d; unzip -qo $a -d $d
  unzip -qo $d/classes.jar -d $T/classes
  if [ -n "$(ls -A $d/res 2>/dev/null)" ]; then
    S="$S -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
  fi
done
mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -A src/main/assets -I $FW -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages $PKGS
echo "android_resource_apk=$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
