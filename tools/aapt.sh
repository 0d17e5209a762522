#!/usr/bin/env bash
# Unpacks each AAR that Maven copied and puts its classes on the class path (the output folder),
# then runs Debian's aapt over the app's res and every AAR's res: writes R.java for the app and
# each library package, resources.ap_ for Robolectric, and Robolectric's test_config.properties.
# Robolectric's own AARs (androidx.test) go on the test class path the same way.
set -euo pipefail
mkdir -p "$1/aar"
build=$(cd "$1" && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$build/generated-sources/r" "$build/classes" "$build/assets" "$build/test-classes/com/android/tools" "$build/aar-test"
for file in "$build"/aar-files/*.aar; do
    name=$(basename "$file" .aar)
    if [ ! -d "$build/aar/$name" ]; then
        unzip -qo "$file" -d "$build/aar/$name"
    fi
done
res=(-S src/main/res)
packages=()
for aar in "$build"/aar/*/; do
    # The old support-compat is there only for ShowcaseView's classes; its res repeats androidx core's.
    if [ -d "$aar/res" ] && [[ "$aar" != */support-compat-* ]]; then
        res+=(-S "$aar/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    if [ -f "$aar/classes.jar" ]; then
        unzip -qo "$aar/classes.jar" -d "$build/classes"
    fi
done
for file in "$build"/aar-test-files/*.aar; do
    unzip -qo "$file" classes.jar -d "$build/aar-test/$(basename "$file" .aar)"
    unzip -qo "$build/aar-test/$(basename "$file" .aar)/classes.jar" -d "$build/test-classes"
done
aapt package -f -m --auto-add-overlay -J "$build/generated-sources/r" -M src/main/AndroidManifest.xml "${res[@]}" \
    -I "$framework" --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$build/resources.ap_"
cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$build/resources.ap_
android_merged_assets=$build/assets
android_custom_package=com.telreno.countdown_for_events
PROPS
