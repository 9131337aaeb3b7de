#!/usr/bin/env bash
# For one part's developer: compiles the given sources with javac against the build's class path
# and R with its resource apk (buildtools/runtests.sh runs with that apk)
# (needs one Maven build first, for target/classpath.txt and target/aar), without touching target/.
#   check.sh OUT_DIR FILE_OR_FOLDER...   other sources of the tree compile on demand (-sourcepath)
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
out=$1; shift
rm -rf "$out"; mkdir -p "$out/classes"
bash "$root/buildtools/android.sh" --r "$out/r" "$out/resources.ap_" >/dev/null
cp=$(cat "$root/target/classpath.txt")
for j in "$root"/target/aar/main/*/classes.jar "$root"/target/aar/test/*/classes.jar; do cp="$cp:$j"; done
cp="$cp:$root/target/classes"   # the Kotlin classes of the last Maven build
find "$@" "$out/r" -name '*.java' > "$out/files.txt"
javac -nowarn -encoding UTF-8 -Xmaxerrs 100000 -implicit:class -d "$out/classes" -cp "$cp" \
  -sourcepath "$root/src/main/java:$root/stubs/java:$root/stubs/server/java:$root/src/test/java:$out/r" @"$out/files.txt"
