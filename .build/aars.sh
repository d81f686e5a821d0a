#!/usr/bin/env bash
# Puts the classes of every AAR on the class path (unpacked into target/classes) and compiles the
# app's resources with each AAR's res/ by Debian's aapt, which writes R for the app and the libraries.
set -euo pipefail
frameworkres=$1
out=target/aars
mkdir -p "$out" target/classes target/generated-sources/r
res_args=() packages=()
for aar in $(tr ':' '\n' < target/classpath.txt | grep '\.aar$'); do
    name=$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")-$(basename "$aar" .aar)
    dir=$out/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then
            (mkdir -p target/aar-classes && cd target/aar-classes && unzip -q -o "../aars/$name/classes.jar")
        fi
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
cp -r target/aar-classes/. target/classes/
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    --extra-packages "$extra" -I "$frameworkres" -J target/generated-sources/r -F target/usend.ap_
# Robolectric finds the app's compiled resources and manifest through this file on the test class path.
mkdir -p target/test-classes/com/android/tools
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/target/usend.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.alsavo.usend
PROPS
