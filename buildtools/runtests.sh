#!/usr/bin/env bash
# For one part's developer: runs JUnit/Robolectric test classes compiled by buildtools/check.sh
# (same OUT_DIR), outside Maven, with this tree's resources and native stand-ins.
#   runtests.sh OUT_DIR fully.qualified.TestClass...
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
out=$1; shift
bash "$root/buildtools/android.sh" --native "$out/native"
mkdir -p "$out/cfg/com/android/tools"
cat > "$out/cfg/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.zalnelia.app
PROPS
cp="$out/classes:$out/cfg:$root/src/test/resources:$(cat "$root/target/classpath.txt")"
for j in "$root"/target/aar/main/*/classes.jar "$root"/target/aar/test/*/classes.jar; do cp="$cp:$j"; done
cp="$cp:$root/target/classes"   # the Kotlin classes of the last Maven build
java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED -Djava.library.path="$out/native" -Xmx3g -cp "$cp" org.junit.runner.JUnitCore "$@"
