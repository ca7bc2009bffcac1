#!/bin/bash
# Called by pom.xml: unpacks the support library's AARs (classes into target/classes), links their resources and
# src/main/res with Debian's aapt into R for the app, com.ssjsbwdj and each library, and tells Robolectric where they are.
set -e
t=target
rm -rf $t/aarx
mkdir -p $t/aarx $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=(-S src/main/res)
pkgs=com.ssjsbwdj
for aar in $t/aar/*.aar; do
  d=$t/aarx/$(basename $aar .aar)
  unzip -qo $aar -d $d
  if [ -f $d/classes.jar ]; then unzip -qo $d/classes.jar -d $t/classes -x 'META-INF/*'; fi
  if [ -d $d/res ]; then res+=(-S $d/res); fi
  pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages $pkgs
javac -nowarn -d $t/classes $(find $t/generated-sources/r -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.zaldevia.baicai04\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
