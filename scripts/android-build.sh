#!/bin/bash
# Build steps Maven has no plugin for (run by antrun in generate-sources):
# unpack the AAR dependencies onto the class paths, link all resources with Debian's aapt2
# into target/app.apk and the R classes, write Robolectric's test_config.properties, and make
# the self-signed certificate of the backend stand-in (stubs/server) for the test JVM.
set -e
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/unpacked" "$T/res-flat" "$T/generated-sources/r" "$T/classes" "$T/aar-test-classes/com/android/tools"

overlays=()
packages=()
unpack() { # $1 = aar, $2 = class folder
    local name dir pkg
    name=$(basename "$1" .aar)
    dir=$T/unpacked/$name
    [ -d "$dir" ] || { mkdir -p "$dir"; unzip -qo "$1" -d "$dir"; }
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && { unzip -qo "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; }
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        [ -f "$T/res-flat/$name.zip" ] || aapt2 compile --dir "$dir/res" -o "$T/res-flat/$name.zip"
        overlays+=(-R "$T/res-flat/$name.zip")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        packages+=("$pkg")
    fi
}
for aar in "$T"/aar/main/*.aar; do unpack "$aar" "$T/classes"; done
for aar in "$T"/aar/test/*.aar; do [ -f "$aar" ] && unpack "$aar" "$T/aar-test-classes"; done

rm -f "$T/res-flat/app.zip"
aapt2 compile --dir src/main/res -o "$T/res-flat/app.zip"
aapt2 link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml -A src/main/assets \
    "${overlays[@]}" -R "$T/res-flat/app.zip" --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    --java "$T/generated-sources/r" -o "$T/app.apk"
rm -f "$T/generated-sources/r/com/selnovia/download/Manifest.java"  # the first commit holds it

cat > "$T/aar-test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/app.apk
android_custom_package=com.selnovia.download
PROPS

[ -f "$T/test-server.p12" ] || keytool -genkeypair -alias server -keyalg RSA -keysize 2048 \
    -validity 3650 -dname CN=api.example -storetype PKCS12 -keystore "$T/test-server.p12" \
    -storepass changeit -keypass changeit \
    -ext SAN=dns:api.example,dns:api-host.example,dns:imageservice.example,dns:localhost,ip:127.0.0.1
