#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources (see pom.xml). Needs target/aar-files/{main,test}/*.aar,
# copied there by maven-dependency-plugin:copy-dependencies in initialize.
#  1. unzips every AAR to target/aars/<group.artifact-version>/ (test-only ones to target/test-aars/)
#  2. puts the AARs' classes.jar + libs/*.jar on the class path by unzipping them into
#     target/classes (main AARs) or target/test-classes (test-only AARs, e.g. androidx.test:monitor);
#     META-INF/services files of different jars are concatenated, not overwritten
#  3. runs Debian's aapt (v1) over src/main/AndroidManifest.xml + src/main/res + every AAR's res ->
#     R.java for the manifest package, for APP_EXTRA_PACKAGES and for every library package that
#     has resources (non-empty R.txt), into target/generated-sources/r, and target/resources.ap_
# usage: android-res.sh BASEDIR BUILDDIR [APP_EXTRA_PACKAGES, colon-separated]
set -euo pipefail
BASE=$1; OUT=$2; APP_EXTRA=${3:-}
AAPT=${AAPT:-aapt}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml

# 0. the sources to compile: src/main/java and stubs/, linked into $OUT/app-src, less tools/not-built.txt
rm -rf "$OUT/app-src"; mkdir -p "$OUT/app-src"
(cd "$BASE/src/main/java" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||') \
  | grep -vxF -f <(grep -v '^#' "$BASE/tools/not-built.txt" | sed '/^$/d'; echo '//none//') \
  | while read -r f; do mkdir -p "$OUT/app-src/$(dirname "$f")"; ln -s "$BASE/src/main/java/$f" "$OUT/app-src/$f"; done
[ -d "$BASE/stubs" ] && cp -rs "$BASE/stubs/." "$OUT/app-src/"
GEN=$OUT/generated-sources/r

unpack_aars() { # $1 = dir of .aar files, $2 = dir to get one subdir per AAR, $3 = dir of AARs to skip
  rm -rf "$2"; mkdir -p "$2"
  local f name
  for f in "$1"/*.aar; do
    [ -f "$f" ] || continue
    name=$(basename "$f" .aar)
    [ -n "${3:-}" ] && [ -f "$3/$name.aar" ] && continue
    unzip -qo "$f" -d "$2/$name"
  done
}
unpack_aars "$OUT/aar-files/main" "$OUT/aars"
unpack_aars "$OUT/aar-files/test" "$OUT/test-aars" "$OUT/aar-files/main"

extract_jars() { # $1 = dir with one subdir per unpacked AAR, $2 = class output dir
  local j s rc svc="$1.services"          # services merged afresh on every run
  rm -rf "$svc"; mkdir -p "$svc/META-INF/services" "$2"
  for j in "$1"/*/classes.jar "$1"/*/libs/*.jar; do
    [ -f "$j" ] || continue
    rc=0; unzip -qo "$j" -x 'META-INF/MANIFEST.MF' 'META-INF/services/*' -d "$2" 2>/dev/null || rc=$?
    [ $rc -eq 0 ] || [ $rc -eq 11 ] || { echo "unzip $j failed ($rc)" >&2; exit 1; }
    for s in $(unzip -Z1 "$j" 'META-INF/services/*' 2>/dev/null | grep -v '/$' || true); do
      unzip -p "$j" "$s" >> "$svc/$s"; echo >> "$svc/$s"
    done
  done
  cp -r "$svc/META-INF" "$2/"
}
extract_jars "$OUT/aars" "$OUT/classes"
extract_jars "$OUT/test-aars" "$OUT/test-classes"

# resource dirs: the app's first (highest priority), then each AAR's
RES_ARGS=(-S "$BASE/src/main/res")
PKGS=()
[ -n "$APP_EXTRA" ] && IFS=: read -r -a PKGS <<< "$APP_EXTRA"
for aar in "$OUT"/aars/*/; do
  [ -d "$aar/res" ] && RES_ARGS+=(-S "$aar/res")
  if [ -s "$aar/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PKGS+=("$pkg")
  fi
  if grep -qE '<(activity|service|receiver|provider)[ >]' "$aar/AndroidManifest.xml" 2>/dev/null; then
    echo "WARNING: $(basename "$aar") declares components in its AndroidManifest.xml; they are not merged" >&2
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")

rm -rf "$GEN"; mkdir -p "$GEN"
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors --no-crunch \
  -M "$MANIFEST" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" --extra-packages "$EXTRA" \
  -F "$OUT/resources.ap_"
