#!/usr/bin/env bash
# Unpacks the AAR and apklib libraries that Maven copied, generates R with Debian's aapt,
# writes BuildConfig and Robolectric's test_config.properties.
set -euo pipefail
B="$1"
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
LIBS="$B/android-libs"
GEN="$B/generated-sources/android"
APK_SRC="$B/generated-sources/apklib"
mkdir -p "$B/classes" "$B/test-classes" "$GEN/com/galbevio/ykt" "$APK_SRC" "$B/aar"

res_args=()
packages=()
unpack() { unzip -q -o "$1" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; }
manifest_package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }

for aar in "$LIBS"/*.aar; do
    name="$(basename "$aar" .aar)"
    dir="$B/aar/$name"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        case "$name" in
            androidx.test*) dest="$B/test-classes" ;;
            *) dest="$B/classes" ;;
        esac
        [ -f "$dir/classes.jar" ] && unpack "$dir/classes.jar" "$dest"
        for jar in "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unpack "$jar" "$dest"
        done
    fi
    case "$name" in androidx.test*) continue ;; esac
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
    pkg="$(manifest_package "$dir/AndroidManifest.xml")"
    [ -n "$pkg" ] && packages+=("$pkg")
done

for apklib in "$LIBS"/*.apklib; do
    [ -f "$apklib" ] || continue
    dir="$B/apklib/$(basename "$apklib" .apklib)"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$apklib" -d "$dir" -x 'libs/*'
    # IcsLinearLayout.hasDividerBeforeChildAt clashes with a hidden method of android-all.
    (cd "$dir/src" && find . -name '*.java' | while read -r f; do
        mkdir -p "$APK_SRC/$(dirname "$f")"
        sed 's/hasDividerBeforeChildAt/hasIcsDividerBeforeChildAt/g' "$f" > "$APK_SRC/$f"
    done)
    res_args+=(-S "$dir/res")
    packages+=("$(manifest_package "$dir/AndroidManifest.xml")")
done

assets=()
[ -d "$ROOT/src/main/assets" ] && assets=(-A "$ROOT/src/main/assets")
extra="$(IFS=:; echo "${packages[*]}")"
aapt package -f -m --auto-add-overlay \
    -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" "${res_args[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$GEN" -F "$B/resources.ap_" --extra-packages "$extra"
# The sources already hold com.galbevio.ykt.Manifest with the same permission constant.
rm -f "$GEN/com/galbevio/ykt/Manifest.java"

cat > "$GEN/com/galbevio/ykt/BuildConfig.java" <<JAVA
package com.galbevio.ykt;

public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.galbevio.ykt";
    public static final String BUILD_TYPE = "debug";
}
JAVA

mkdir -p "$B/test-classes/com/android/tools"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
android_custom_package=com.galbevio.ykt
PROPS
