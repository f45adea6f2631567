#!/usr/bin/env bash
# initialize step: lays out the sources that are built, in <target>/src-main:
# src/main/java less the pom's not-built list (but the paths named in also.build), plus every stubs/<name>/
# folder except stubs/server (a test source: the tests and the start runner run it on this machine);
# and in <target>/src-test, src/test/java less the list's src/test/java entries (the tests of parts not built yet).
# Usage: select-sources.sh <basedir> <targetdir> "<not-built paths>" "<also-built paths>"
set -euo pipefail
BASE=$1; TARGET=$2; NOT_BUILT=${3:-}; ALSO=${4:-}
OUT=$TARGET/src-main
TOUT=$TARGET/src-test
rm -rf "$OUT" "$TOUT"; mkdir -p "$OUT" "$TOUT"
cp -r "$BASE/src/main/java/." "$OUT/"
[ -d "$BASE/src/test/java" ] && cp -r "$BASE/src/test/java/." "$TOUT/"
rel() { local p=${1#src/main/java/}; echo "${p%/}"; }
for p in $NOT_BUILT; do
  case $p in
    src/test/java/*) rm -rf "${TOUT:?}/${p#src/test/java/}" ;;
    *) rm -rf "${OUT:?}/$(rel "$p")" ;;
  esac
done
for p in $ALSO; do
  p=$(rel "$p")
  [ -e "$BASE/src/main/java/$p" ] || continue
  mkdir -p "$OUT/$(dirname "$p")"
  cp -r "$BASE/src/main/java/$p" "$OUT/$(dirname "$p")/"
done
# the stand-ins last, so that no entry of the list (a folder such as com/google/) takes them out
for d in "$BASE"/stubs/*/; do
  [ -d "$d" ] || continue
  [ "$(basename "$d")" = server ] && continue
  cp -r "$d." "$OUT/"
done
echo "select-sources: $(find "$OUT" -name '*.java' | wc -l) Java and $(find "$OUT" -name '*.kt' | wc -l) Kotlin files to build"
