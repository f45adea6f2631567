#!/usr/bin/env bash
# generate-sources step for a Maven build of an Android app (no Gradle, no SDK).
# Input : target/aar/main/*.aar, target/aar/test/*.aar (maven-dependency-plugin copy-dependencies)
# Output: - AAR classes (classes.jar + libs/*.jar) exploded into target/classes / target/test-classes
#         - target/generated-sources/aapt/**/R.java  (app package + one R per AAR package, same ids)
#         - target/resources.ap_                     (binary resources, for Robolectric)
#         - target/generated-test-resources/aapt/com/android/tools/test_config.properties
# Usage : android-prepare.sh <basedir> <targetdir> <platform: a zip with a resources.arsc aapt2 can read, API >= 31>
# Needs : aapt2, unzip (Debian packages aapt, unzip)
# (Started from the pom; adapted from the build shown to work in the project notes.)
set -euo pipefail
BASE=$1; TARGET=$2; PLATFORM=$3
AAPT2=${AAPT2:-aapt2}
MANIFEST=$BASE/src/main/AndroidManifest.xml
GEN=$TARGET/generated-sources/aapt
CFG=$TARGET/generated-test-resources/aapt/com/android/tools
APK=$TARGET/resources.ap_
EXPLODED=$TARGET/aar/exploded
rm -rf "$GEN" "$CFG" "$EXPLODED"
mkdir -p "$GEN" "$CFG" "$EXPLODED" "$TARGET/classes" "$TARGET/test-classes"

uz() { # unzip quietly; exit code 11 only means "a pattern matched nothing" (e.g. an AAR without res/)
  local rc=0
  unzip -qq -o "$@" 2>/dev/null || rc=$?
  [ $rc -eq 0 ] || [ $rc -eq 11 ] || { echo "unzip failed ($rc): $*" >&2; exit $rc; }
}
explode() { # $1 = aar dir, $2 = class output dir
  local aar d jar
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d=$EXPLODED/$(basename "$aar" .aar)
    mkdir -p "$d"
    uz "$aar" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$jar" ] || continue
      uz "$jar" -x 'META-INF/*' -d "$2"
      # kotlinc finds an AAR's top-level functions (viewModelScope, isVisible) through its module file;
      # media3-effect's crashes kotlinc 1.7.22
      case "$aar" in *media3-effect*) ;; *) uz "$jar" 'META-INF/*.kotlin_module' -d "$2" ;; esac
    done
  done
}
explode "$TARGET/aar/main" "$TARGET/classes"
explode "$TARGET/aar/test" "$TARGET/test-classes"

# aapt2 (not aapt v1: v1 rejects the <id name=".."/> tags of current AndroidX AARs).
# Compile each res dir to flat files, then link: AARs as overlays first, the app's res last (wins).
# Debian's aapt2 (Android 10) does not know <macro> (material 1.12): put each macro's value where it is
# named (@macro/x) and drop the declarations.
demacro() {
  grep -rlq '<macro ' "$1" 2>/dev/null || return 0
  perl -0777 -e '
    my %m; my @files = @ARGV;
    for my $f (@files) { open my $h, "<", $f; local $/; my $t = <$h>;
      while ($t =~ /<macro name="([^"]+)">([^<]*)<\/macro>/g) { $m{$1} = $2 } }
    for my $f (@files) { open my $h, "<", $f; local $/; my $t = <$h>; close $h; my $o = $t;
      $t =~ s/\s*<macro name="[^"]+">[^<]*<\/macro>//g;
      for (1..5) { $t =~ s/\@macro\/([\w.]+)/exists $m{$1} ? $m{$1} : "\@macro\/$1"/ge }
      if ($t ne $o) { open my $w, ">", $f; print $w $t } }
  ' $(grep -rl 'macro' "$1" --include='*.xml')
}
FLAT=$TARGET/aapt2-flat
rm -rf "$FLAT"; mkdir -p "$FLAT"
link=(link -o "$APK" -I "$PLATFORM" --manifest "$MANIFEST" --java "$GEN" --auto-add-overlay
      --output-text-symbols "$TARGET/R.txt")
# The app's assets (area.json for the address picker, the voice ads' sounds) go into the same package; sounds
# stay uncompressed, as a phone's build stores them, so the player can open them as file descriptors.
[ -d "$BASE/src/main/assets" ] && link+=(-A "$BASE/src/main/assets" -0 .MP3)
extra=()
for aar in "$TARGET"/aar/main/*.aar; do
  [ -e "$aar" ] || continue
  n=$(basename "$aar" .aar); d=$EXPLODED/$n
  if [ -d "$d/res" ]; then
    demacro "$d/res"
    # resources for API 33 and up name platform resources that the API 32 table lacks: left out.
    rm -rf "$d"/res/*-v3[3-9] "$d"/res/*-v3[3-9]-* "$d"/res/*-v3[3-9]/
    "$AAPT2" compile --dir "$d/res" -o "$FLAT/$n.zip"
    link+=(-R "$FLAT/$n.zip")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" 2>/dev/null | head -n1)
  [ -n "$pkg" ] && extra+=("$pkg")
done
# The code also names the app's resources under these packages: each gets an R with the same ids.
extra+=(cn.goodball.cut com.evratix.baseproject com.fenrerix.video)
"$AAPT2" compile --dir "$BASE/src/main/res" -o "$FLAT/app.zip"
link+=(-R "$FLAT/app.zip")
[ ${#extra[@]} -gt 0 ] && link+=(--extra-packages "$(IFS=:; echo "${extra[*]}")")
"$AAPT2" "${link[@]}"

# Robolectric (binary resources mode, the default) finds the app's resources through this file,
# the same one AGP writes for unitTests.includeAndroidResources = true.
cat > "$CFG/test_config.properties" <<PROPS
android_resource_apk=$APK
android_merged_manifest=$MANIFEST
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -n1)
PROPS
