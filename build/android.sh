#!/usr/bin/env bash
# Build step run by Maven in generate-sources (exec-maven-plugin), after dependency:list wrote aars.txt.
# Unpacks each androidx AAR's jars into target/classes (test AARs into target/test-classes), then has
# aapt make R (for this library and each AAR) and the resource apk that Robolectric loads.
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
aars=$target/aars
rm -rf "$aars" "$target/generated-sources/r"
mkdir -p "$aars" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res=() packages=()
while IFS=: read -r group artifact type version scope file; do
    [ "$type" = aar ] || continue
    dir=$aars/$group.$artifact
    unzip -q -o "${file%% *}" -d "$dir"
    classes=$target/classes
    [ "$scope" = test ] && classes=$target/test-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 takes no <id> tag in values: write it as an item
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done < <(sed 's/^ *//' "$target/aars.txt")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" -S "$base/src/main/res" "${res[@]}" --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.fennero.common
PROPS
