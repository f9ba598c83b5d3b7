#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars (classes onto the class path, res for aapt),
# then links the app's resources with Debian's aapt into R.java and the resource apk Robolectric reads.
set -euo pipefail
T="$1"; B="$(cd "$(dirname "$0")/.." && pwd)"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes" "$T/aar-x" "$T/generated-sources/r"
RES_ARGS=(); PACKAGES=()
for aar in "$T"/aars/*.aar; do
    name="$(basename "$aar" .aar)"; x="$T/aar-x/$name"
    if [ ! -f "$x/.done" ]; then
        rm -rf "$x"; mkdir -p "$x"; (cd "$x" && jar xf "$aar")
        case "$name" in monitor-*|espresso-idling-resource-*) dest="$T/test-classes" ;; *) dest="$T/classes" ;; esac
        for j in "$x"/classes.jar "$x"/libs/*.jar; do
            [ -f "$j" ] && (cd "$dest" && jar xf "$j")
        done
        rm -f "$dest/module-info.class"
        if [ -d "$x/res" ]; then
            # aapt v1 reads these only after a rewrite: <id name/> in values, android: attrs
            # redeclared with a format, and forward @id references in layouts.
            find "$x/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
            find "$x/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#@id/#@+id/#g' {} +
        fi
        touch "$x/.done"
    fi
    if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then RES_ARGS+=(-S "$x/res"); fi
    pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)"
    if [ -s "$x/R.txt" ] && [ "$pkg" != com.tellaRio.iShape ] && [ "$pkg" != androidx.lifecycle.viewmodel.savedstate ]; then
        PACKAGES+=("$pkg")
    fi
done
mkdir -p "$B/src/main/assets"
# Android asks for Hebrew under its old code "iw"; Debian's aapt v1 does not alias values-he to it.
rm -rf "$T/locale-res"; mkdir -p "$T/locale-res/values-iw"; cp "$B"/src/main/res/values-he/*.xml "$T/locale-res/values-iw/"
EXTRA="$(printf '%s\n' "${PACKAGES[@]}" | sort -u | paste -sd:)"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" -S "$T/locale-res" "${RES_ARGS[@]}" \
    -A "$B/src/main/assets" -I "$FRAMEWORK" -J "$T/generated-sources/r" \
    --extra-packages "$EXTRA" -F "$T/resources.ap_"
