# Packages src/main/res with the AARs' resources through Debian's aapt and writes the R classes and Robolectric's test_config.properties.
set -e
rm -rf target/res-aar target/gen-r; mkdir -p target/res-aar target/gen-r
for a in target/aar/*.aar; do n=$(basename $a .aar); d=target/res-aar/$n; mkdir -p $d; unzip -qo $a 'res/*' AndroidManifest.xml -d $d 2>/dev/null || true; done
find target/res-aar -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
S=$(for d in target/res-aar/*/res; do echo -n " -S $d"; done); P=$(for d in target/res-aar/*; do [ -d $d/res ] && grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2; done | paste -sd:)
aapt package -f -m --auto-add-overlay -J target/gen-r -M src/main/AndroidManifest.xml -S src/main/res $S --extra-packages resources:$P -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
mkdir -p target/classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=app.host\n' "$PWD/target/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > target/classes/com/android/tools/test_config.properties
