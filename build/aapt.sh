#!/usr/bin/env bash
# Puts the AARs' classes on the class path and compiles the app's resources with Debian's aapt
# into R (final ids) and the resource apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$(mkdir -p "${1:-target}" && cd "${1:-target}" && pwd)
A=$T/aar
G=$T/generated-sources/r
mkdir -p "$T/classes" "$G" "$T/test-classes/com/android/tools"
pkgs=()
res=()
for aar in "$A"/*.aar; do
    d=${aar%.aar}
    rm -rf "$d"
    mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        # unzip exits 11 when a jar holds nothing but META-INF
        [ ! -f "$jar" ] || unzip -qo "$jar" -d "$T/classes" -x 'META-INF/*' || [ $? = 11 ]
    done
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
# Robolectric's own AARs (androidx.test) go on the test class path only.
for aar in "$T"/aar-test/*.aar; do
    unzip -p "$aar" classes.jar > "$T/aar-test.jar"
    unzip -qo "$T/aar-test.jar" -d "$T/test-classes" -x 'META-INF/*' || [ $? = 11 ]
done
aapt package -f -m --auto-add-overlay -J "$G" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$T/mellaria.ap_"
# The tree keeps its own Manifest class for the permission that aapt would write it for.
rm -f "$G/mellaria/mobi/Manifest.java"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<CONF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/mellaria.ap_
android_custom_package=mellaria.mobi
CONF
