#!/usr/bin/env bash
# Run by Maven (generate-sources). Prepares what an Android build would:
#  1. the AARs that Maven copied to target/aar-files (see pom.xml) are unpacked to target/aar, their classes to
#     target/aar-classes and from there into target/classes, so that they are on the compile and test class paths;
#  2. target/src holds src/main/java less the files listed in build/left-out.txt (the first-commit files that do
#     not compile yet); both compilers read target/src;
#  3. Debian's aapt makes R.java for the app and every AAR package from src/main/res (under the flavour's
#     src/$FLAVOR/res, if any) with the AARs' res/ as
#     overlays, and the resource apk that Robolectric loads (target/robolectric, on the test class path);
#  4. gcc builds the stand-in native library of stubs/native into target/native.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${BUILD_DIR:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PACKAGE=com.milerio.android.bluescanner.office

if [ ! -f $T/aar/.classes-unpacked ] || [ pom.xml -nt $T/aar/.classes-unpacked ]; then
  rm -rf $T/aar $T/aar-classes && mkdir -p $T/classes $T/aar $T/aar-classes
  for aar in $T/aar-files/*.aar; do
    unzip -qo "$aar" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' -d "$T/aar/$(basename "$aar" .aar)" 2>/dev/null || true
  done
  # aapt2 wrote the AARs' values; Debian's aapt (aapt1) wants <item type="id"> for <id>, no format on android: attrs,
  # and ids declared before a layout names them ahead of their @+id
  python3 - $T/aar/*/res <<'PY'
import glob, os, re, sys
for res in sys.argv[1:]:
    os.makedirs(res + "/values", exist_ok=True)
    ids = set()
    for layout in glob.glob(res + "/*/*.xml"):
        ids.update(re.findall(r'@\+id/(\w+)', open(layout, encoding="utf-8").read()))
    with open(res + "/values/aapt1-ids.xml", "w", encoding="utf-8") as out:
        out.write("<resources>" + "".join('<item type="id" name="%s"/>' % i for i in sorted(ids)) + "</resources>")
    path = res + "/values/values.xml"
    if os.path.exists(path):
        text = open(path, encoding="utf-8").read()
        text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
        open(path, "w", encoding="utf-8").write(text)
PY
  for jar in $T/aar/*/classes.jar $T/aar/*/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $T/aar-classes -x 'META-INF/*'
  done
  rm -rf $T/aar-files   # Maven copies them anew, so that an AAR dropped from pom.xml does not stay
  touch $T/aar/.classes-unpacked
fi

# R.java for the app and the AAR packages into $1, the resource apk to $2
make_r() {
  local res_args=(-S src/main/res) packages=() assets=() dir pkg
  # a flavour's resources (src/$FLAVOR/res, pom.xml's profiles) come first and so win over src/main/res
  [ -d "src/${FLAVOR:-}/res" ] && [ -n "${FLAVOR:-}" ] && res_args=(-S "src/$FLAVOR/res" "${res_args[@]}")
  for dir in $T/aar/*/; do
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -f "$dir/AndroidManifest.xml" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      [ -n "$pkg" ] && [ -d "$dir/res" ] && packages+=("$pkg")
    fi
  done
  [ -d src/main/assets ] && assets=(-A src/main/assets)
  rm -rf "$1" "$2" && mkdir -p "$1" "$(dirname "$2")"
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets[@]}" -I $FRAMEWORK \
    -J "$1" --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)" -F "$2" 2>&1 \
    | grep -v '^nothing matches overlay file' || true
  [ -f "$2" ]
}
if [ "${1:-}" = r-only ]; then   # build/compile-tree.py: R into a folder of its own
  make_r "$2" "$2/resources.ap_"
  exit
fi

cp -a $T/aar-classes/. $T/classes/
rm -rf $T/src && mkdir -p $T/src && cp -a src/main/java/. $T/src/
{ grep -v '^\s*\(#\|$\)' build/left-out.txt || true; } | while read -r f; do rm -f "$T/src/$f"; done

make_r $T/generated-sources/r $T/robolectric/resources.ap_

# the stand-in for the app's native library (stubs/native, README), on the tests' java.library.path
JDK=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p $T/native
gcc -shared -fPIC -I"$JDK/include" -I"$JDK/include/linux" -o $T/native/libsecrets.so stubs/native/secrets.c
mkdir -p $T/robolectric/com/android/tools
cat > $T/robolectric/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$(realpath $T/robolectric/resources.ap_)
android_custom_package=$APP_PACKAGE
PROPS
