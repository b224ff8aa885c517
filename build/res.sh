#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes onto the class path, res for aapt),
# then makes R and the resources package with Debian's aapt, and the test_config.properties
# that Robolectric reads to find them.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/aar-classes $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res_args=(); pkgs=()
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar/$n
  mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/aar-classes -x 'META-INF/*'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/aar-classes -x 'META-INF/*'; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # this aapt wants <item type="id" name="x"/> where newer AARs write <id name="x"/>
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"( */>|>[^<]*</id>)#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
cp -r $T/aar-classes/. $T/classes/
# packages whose R the code imports, beside the app's own
pkgs+=(com.obvalin.teatalkavsdk)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
# the app's assets (src/main/assets) go into the package too, where Robolectric reads them
asset_args=(); [ -d src/main/assets ] && asset_args=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" "${asset_args[@]}" --extra-packages "$extra" -I $FW -F $T/app.ap_
# stand-in native libraries (stubs/native: what a JVM loads in place of the device's .so files)
mkdir -p $T/native
for c in stubs/native/*.c; do [ -f "$c" ] && gcc -shared -fPIC -o "$T/native/lib$(basename "$c" .c).so" "$c"; done
# the IM server stand-in's https key for 127.0.0.1, and a trust store holding its certificate: the start and the
# tests hand both to the JVM (javax.net.ssl.trustStore), so the app's first TLS context trusts the stand-in
if [ ! -f $T/standin-trust.p12 ]; then
  rm -f $T/standin-tls.p12
  keytool -genkeypair -alias imserver -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=127.0.0.1, O=IM stand-in" \
    -ext san=ip:127.0.0.1,dns:localhost -storetype PKCS12 -keystore $T/standin-tls.p12 -storepass changeit
  keytool -exportcert -alias imserver -keystore $T/standin-tls.p12 -storepass changeit -file $T/standin.cer
  keytool -importcert -noprompt -alias imserver -file $T/standin.cer -storetype PKCS12 -keystore $T/standin-trust.p12 -storepass changeit
fi
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=com.galvenex.xyzw
P
