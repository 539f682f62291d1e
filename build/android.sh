#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the AAR dependencies (classes onto the
# class path, res into the link), links the app's resources with Debian's aapt into
# target/app.ap_ and R.java, tells Robolectric where they are, and makes the stand-in backend's
# TLS key (also the trust store of the runs).
set -euo pipefail
framework="$1"
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res_args=(); packages=()
for aar in $t/aars/*.aar; do
  name=$(basename "$aar" .aar); dir=$t/aar/$name
  unzip -qo "$aar" -d "$dir"
  classes=$t/classes
  case "$name" in androidx.test*) classes=$t/test-classes;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qqo "$jar" -d "$classes" -x 'META-INF/*' >/dev/null
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 (API 29) rejects <id name=".."/>, android:lStar (API 31) and a format given
    # again to an android: attribute.
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i \
      -e 's#<id name="\([^"]*\)"[^>]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' \
      -e 's#<attr format="[^"]*" name="android:\([^"]*\)"/>#<attr name="android:\1"/>#g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}"):com.belreren.xray:de.blinkt.openvpn
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" -I "$framework" --extra-packages "$extra" -F $t/app.ap_
root=$(pwd)
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_resources=$root/src/main/res
android_merged_assets=$root/src/main/assets
android_resource_apk=$root/$t/app.ap_
android_custom_package=free.vpn.proxy.secure
PROPS
[ -f $t/backend.p12 ] || keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=localhost -ext SAN=ip:127.0.0.1,dns:localhost -storetype PKCS12 \
  -keystore $t/backend.p12 -storepass changeit -keypass changeit >/dev/null 2>&1
