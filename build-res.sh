#!/bin/bash
# Unpacks the AAR dependencies onto the class paths and compiles the resources with aapt
# (called by Maven in generate-sources).
set -e
T=target; A=$T/aar-files; pkgs=''; res=''
for kind in main test; do
    dest=$T/classes; [ $kind = test ] && dest=$T/test-classes
    mkdir -p $dest
    for aar in $A/$kind/*.aar; do
        [ $kind = test ] && [ -e $A/main/${aar##*/} ] && continue
        d=${aar%.aar}; mkdir -p $d; unzip -qo $aar -d $d
        for j in $d/classes.jar $d/libs/*.jar; do
            # exit code 11: the jar holds nothing but META-INF
            if [ -e "$j" ]; then unzip -qo $j -d $dest -x 'META-INF/*' || [ $? = 11 ]; fi
        done
        if [ $kind = main ] && [ -d $d/res ]; then
            pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
            res="$res -S $d/res"
        fi
    done
done
mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages ${pkgs#:} -J $T/generated-sources/r -F $T/app.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.melneria.photogifeditor\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/app.ap_" > $T/test-classes/com/android/tools/test_config.properties
