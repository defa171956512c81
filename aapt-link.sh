#!/usr/bin/env bash
# Maven's step between the AARs and javac: unpacks the AARs that Maven copied into target/aars
# (main) and target/test-aars (test only), puts their classes on the class paths, and links their
# res with the app's by Debian's aapt v1 into target/resources.ap_ and the libraries' R classes.
set -euo pipefail
cd "$(dirname "$0")/target"
unpack() { # AAR folder, classes folder
    for a in "$1"/*.aar; do
        d=${a%.aar}; mkdir -p "$d" "$2"
        unzip -qo "$a" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi; done
    done
}
unpack aars classes
unpack test-aars test-classes
# What aapt v1 cannot read: <id name=".."/>, a format on an android: attr, "@id/" before "@+id/".
find aars -path '*/res/values*' -name '*.xml' -exec sed -i -E \
    's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
find aars -path '*/res/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
S=(); P=()
for d in aars/*/; do
    if [ -d "$d/res" ]; then S+=(-S "$d/res"); fi
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    # recyclerview's R is committed with the app.
    if [ -s "$d/R.txt" ] && [ "$p" != androidx.recyclerview ]; then P+=("$p"); fi
done
rm -rf generated-sources/r && mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${S[@]}" \
    --extra-packages "$(IFS=:; echo "${P[*]}")" -J generated-sources/r -F resources.ap_
# The committed R.java stands for the app's own.
rm generated-sources/r/com/zensato/app/R.java
