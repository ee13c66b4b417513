#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar (classes onto the class path) and lets aapt
# make R and the resource apk that Robolectric reads.
set -e
T=target
for aar in $T/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "../$(basename "$aar")")
  case $aar in *monitor*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  mkdir -p $out && (cd $out && jar xf "../../$d/classes.jar")
done
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r $T/robolectric/com/android/tools
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res -S $T/aar/appcompat-v7-25.3.1/res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/app.apk \
  --auto-add-overlay --extra-packages android.support.v7.appcompat
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/app.apk" > $T/robolectric/com/android/tools/test_config.properties
