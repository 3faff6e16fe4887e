#!/usr/bin/env bash
# Puts the AARs that Maven copied into target/aar on the class path (their classes.jar unpacked into
# target/classes, the test ones into target/test-classes) and runs Debian's aapt over the app's resources and
# theirs: R for com.gl.phone.app, com.my.base, net.sourceforge.simcpux and each AAR's package, and the packaged
# resources that Robolectric reads (target/resources.ap_).
set -euo pipefail
target=$1
x="$target/aar/x"
rm -rf "$x"
mkdir -p "$x" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res=()
pkgs="com.my.base:net.sourceforge.simcpux"
for aar in "$target"/aar/main/*.aar "$target"/aar/test/*.aar; do
  [ -f "$aar" ] || continue
  dir="$x/$(basename "$(dirname "$aar")")-$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$dir"
  case "$aar" in */aar/test/*) out="$target/test-classes" ;; *) out="$target/classes" ;; esac
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$out"
  if [ "$out" = "$target/classes" ] && [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
    pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
status=0
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$pkgs" -F "$target/resources.ap_" > "$x/aapt.log" 2>&1 || status=$?
grep -v 'iCCP\|sRGB' "$x/aapt.log" || true
[ "$status" -eq 0 ] || exit "$status"
# The tree holds the Manifest class that aapt writes for the app's custom permission.
rm -f "$target/generated-sources/r/com/gl/phone/app/Manifest.java"
printf 'android_resource_apk=%s\nandroid_custom_package=com.gl.phone.app\n' "$(cd "$target" && pwd)/resources.ap_" \
  > "$target/test-classes/com/android/tools/test_config.properties"
