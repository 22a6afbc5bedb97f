#!/usr/bin/env bash
# Run by maven-antrun-plugin (generate-sources) from the project root. No Android SDK here:
# - unzips the AARs that maven-dependency-plugin copied to target/aar/{main,test} (with their
#   classes.jar and libs/*.jar) into target/classes and target/test-classes;
# - links src/main/res + the AARs' res with Debian's aapt v1 into target/resources.ap_, writes
#   the R sources to target/generated-sources/r and compiles them into target/classes;
# - writes Robolectric's test_config.properties;
# - makes, when missing, target/standin/: server.p12, truststore.p12 and a hosts file.
set -euo pipefail
T=target X=target/aar-x R=target/generated-sources/r
rm -rf "$X" "$R"
mkdir -p "$X" "$R" "$T/classes" "$T/test-classes/com/android/tools"
res=() pkgs=()
for f in "$T"/aar/main/*.aar "$T"/aar/test/*.aar; do
  n=$(basename "$f" .aar) d=$X/$(basename "$f" .aar) out=$T/classes
  if [[ $f == */test/* ]]; then [[ -e $T/aar/main/$n.aar ]] && continue; out=$T/test-classes; fi
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [[ -f $j ]] && unzip -qo "$j" -d "$out"
  done
  [[ $out == "$T/classes" && -d $d/res ]] || continue
  # aapt v1 fixes: <id name="x"/> -> <item type="id">; android:lStar (API 31) is unknown to it.
  find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item name="\1" type="id"/>#g' \
    -e 's#<attr name="android:lStar"[[:space:]]*/>##g' {} +
  res+=(-S "$d/res")
  [[ -s $d/R.txt ]] && pkgs+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$R" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$T/resources.ap_"
# androidx.core reads R.styleable.ColorStateListItem_android_lStar: same index as _lStar.
sed -i -E 's/^([[:space:]]*public static final int ColorStateListItem_)lStar[[:space:]]*=[[:space:]]*([0-9]+);/&\n\1android_lStar=\2;/' \
  "$R/androidx/core/R.java"
javac -nowarn -encoding UTF-8 -d "$T/classes" $(find "$R" -name R.java)

cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.dortefen.app
P

S=$T/standin
mkdir -p "$S"
if [[ ! -f $S/server.p12 || ! -f $S/truststore.p12 ]]; then
  rm -f "$S/server.p12" "$S/truststore.p12"
  k=(-storetype PKCS12 -storepass changeit)
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.example \
    -ext SAN=dns:api.example,dns:updates.example,dns:cinema.example,dns:localhost,ip:127.0.0.1 \
    -ext EKU=serverAuth -keystore "$S/server.p12" -keypass changeit "${k[@]}"
  keytool -exportcert -rfc -alias standin -keystore "$S/server.p12" "${k[@]}" -file "$S/standin.pem"
  keytool -importcert -noprompt -alias standin -file "$S/standin.pem" -keystore "$S/truststore.p12" "${k[@]}"
fi
[[ -f $S/hosts ]] || echo '127.0.0.1 api.example updates.example cinema.example' > "$S/hosts"
