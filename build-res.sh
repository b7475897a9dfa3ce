#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after dependency:copy-dependencies
# has copied every AAR dependency to target/aar/. It:
#  1. unpacks each AAR; its classes.jar (and libs/*.jar) go into target/classes
#     (androidx.test.* AARs into target/test-classes), so javac and surefire see them;
#  2. runs aapt over the app's res + every AAR's res -> the app's R.java, R.txt, and
#     target/resources.ap_ (resources.arsc + compiled XML + assets), which Robolectric loads;
#  3. writes one small R.java per library package: the symbols in that AAR's R.txt, with the
#     IDs aapt gave them (what the Android Gradle plugin does).
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)

rm -rf "$T/aar-x" "$T/rtxt" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/rtxt" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

res_args=(-S src/main/res)
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-x/$name"
  unzip -q -o "$aar" -d "$dir"
  case "$name" in androidx.test*) dest="$T/test-classes" ;; *) dest="$T/classes" ;; esac
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -s "$dir/R.txt" ] && [ "$pkg" != "$APP_PKG" ] && cat "$dir/R.txt" >> "$T/rtxt/$pkg"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 does not know aapt2-only syntax found in newer AARs:
    #   <id name="x"/>                          -> <item type="id" name="x"/>
    #   <attr name="android:foo" format="..."/> -> <attr name="android:foo"/> (no re-typing of framework attrs)
    find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -pi -e '
      s/<id\s+name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
      s/<attr\s+format="[^"]*"\s+(name="android:[^"]+")/<attr $1/g;
      s/<attr\s+(name="android:[^"]+")\s+format="[^"]*"/<attr $1/g;' {} +
    #   forward references "@id/x" to ids declared later with @+id (aapt2 accepts them) -> "@+id/x"
    find "$dir/res" -name '*.xml' -not -path '*/values*' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
    res_args+=(-S "$dir/res")
  fi
done
rm -rf "$T/aar"   # copy-dependencies never deletes; stale AARs of old versions would be linked next time

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" --output-text-symbols "$T" \
  -F "$T/resources.ap_"

for f in "$T"/rtxt/*; do
  pkg=$(basename "$f")
  out="$T/generated-sources/r/${pkg//.//}"
  mkdir -p "$out"
  awk -v pkg="$pkg" '
    NR == FNR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; jt[k] = $1; next }
    { k = $2 " " $3
      if ((k in val) && !(k in seen)) { seen[k] = 1; body[$2] = body[$2] "    public static final " jt[k] " " $3 " = " val[k] ";\n" } }
    END { print "package " pkg ";\npublic final class R {"
          for (t in body) printf "  public static final class %s {\n%s  }\n", t, body[t]
          print "}" }' "$T/R.txt" "$f" > "$out/R.java"
done
