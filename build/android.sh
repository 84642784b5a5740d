#!/usr/bin/env bash
# Android build steps Maven has no plugin for: R from src/main/res with Debian's aapt, the aar
# dependencies' classes unpacked onto the class paths, and Robolectric's resource settings.
set -euo pipefail
app=$1 sdk=$2
t=target
mkdir -p $t/generated-sources/r $t/classes $t/test-classes/com/android/tools
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$sdk" -F $t/resources.ap_
unpack() { # aar dir, classes dir
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    mark="$2/.$(basename "$aar").done"
    [ -e "$mark" ] && continue
    [ "$2" = $t/test-classes ] && [ -e "$t/aar/main/$(basename "$aar")" ] && continue
    if unzip -l "$aar" classes.jar >/dev/null 2>&1; then
      unzip -p "$aar" classes.jar > "$t/tmp.jar"
      (cd "$2" && jar xf "$OLDPWD/$t/tmp.jar")
    fi
    touch "$mark"
  done
  rm -f "$t/tmp.jar"
}
unpack $t/aar/main $t/classes
unpack $t/aar/test $t/test-classes
rm -rf $t/classes/META-INF/*.kotlin_module $t/test-classes/META-INF/*.kotlin_module
here=$(pwd)
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$here/$t/resources.ap_
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_merged_assets=$here/src/main/assets
android_custom_package=$app
PROPS
