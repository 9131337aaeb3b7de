#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class paths, makes R
# with Debian's aapt, writes Robolectric's test_config.properties and builds the native stand-ins.
#   android.sh TARGET_DIR            the whole step (Maven calls this)
#   android.sh --r OUT_DIR [APK]     only R.java into OUT_DIR, and the resource apk (buildtools/check.sh)
#   android.sh --native OUT_DIR      only the native stand-ins into OUT_DIR
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
# Packages of the tree whose files read their own R; aapt makes each with the app's ids.
tree_r_packages="com.live.viewer com.pelmetro.livevideo com.im.map com.solvivo.app.zalnelia com.pelmetro.im.rtc_lib com.im.skin com.zalnelia.app.base"

make_r() { # $1: folder for R.java, $2: resource apk to write (or empty)
  local gen=$1 apk=${2:-} target=$root/target
  local res=(-S "$root/src/main/res") pkgs=$tree_r_packages
  for d in "$target"/aar/main/*/; do
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
    if [ -f "$d/AndroidManifest.xml" ]; then
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      [ -n "$p" ] && pkgs="$pkgs $p"
    fi
  done
  mkdir -p "$gen"
  local out=()
  [ -n "$apk" ] && { mkdir -p "$(dirname "$apk")"; out=(-F "$apk"); }
  [ -d "$root/src/main/assets" ] && out+=(-A "$root/src/main/assets")
  aapt package -f -m --auto-add-overlay --no-version-vectors -M "$root/src/main/AndroidManifest.xml" \
    "${res[@]}" -I "$framework" -J "$gen" "${out[@]}" \
    --extra-packages "$(echo $pkgs | tr ' ' ':')"
}

make_native() { # $1: folder for lib<Name>.so, one for each stubs/native/<Name>.c
  mkdir -p "$1"
  local jh; jh=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
  for c in "$root"/stubs/native/*.c; do
    [ -f "$c" ] || continue
    gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" -o "$1/lib$(basename "$c" .c).so" "$c"
  done
}

if [ "${1:-}" = "--r" ]; then make_r "$2" "${3:-}"; exit 0; fi
if [ "${1:-}" = "--native" ]; then make_native "$2"; exit 0; fi

target=$1
# Unpack each AAR that maven-dependency-plugin copied into target/aar/{main,test}.
for a in "$target"/aar/*/*.aar; do
  d=${a%.aar}; [ -d "$d" ] && [ "$d" -nt "$a" ] && continue
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" 'classes.jar' 'AndroidManifest.xml' 'res/*' 'assets/*' -d "$d" 2>/dev/null || true
done
# AAR classes: main ones into target/classes (and as one jar for the Kotlin compiler, pom.xml,
# which misses nested classes in a folder), test ones into target/test-classes.
mkdir -p "$target/aar/main-all" "$target/classes" "$target/test-classes"
for jar in "$target"/aar/main/*/classes.jar; do unzip -qo "$jar" -x 'META-INF/*' -d "$target/aar/main-all"; done
for jar in "$target"/aar/test/*/classes.jar; do unzip -qo "$jar" -x 'META-INF/*' -d "$target/test-classes"; done
cp -r "$target/aar/main-all/." "$target/classes/"
(cd "$target/aar/main-all" && jar cf "$target/aar/main-all.jar" .)
# A stand-in in stubs/java that shadows a class of an AAR (its Java part needs the native engine)
# wins: drop the AAR's copy so that javac compiles the stand-in in its place.
(cd "$root/stubs/java" && find . -name '*.java') | while read -r f; do
  c=${f%.java}; rm -f "$target/classes/$c.class" "$target/classes/$c"\$*.class
done
rm -rf "$target/generated-sources/r"
make_r "$target/generated-sources/r" "$target/robolectric/resources.ap_"
# Robolectric finds this on the test class path.
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/robolectric/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.zalnelia.app
PROPS
# Native stand-ins (stubs/native/*.c): one shared library each, on the tests' java.library.path.
make_native "$target/native"
