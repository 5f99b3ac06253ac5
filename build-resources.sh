#!/bin/bash
# Run by the build: unpacks the AARs in target/aars, puts their classes in target/classes,
# and has aapt write every R.java and the resource package (target/app.ap_) Robolectric reads.
set -e
cd target
rm -rf aar generated-sources/r && mkdir -p aar classes generated-sources/r
res="-S ../src/main/res" packages=""
for file in aars/*.aar; do
    dir=aar/$(basename "$file" .aar)
    mkdir -p "$dir" && (cd "$dir" && jar xf "../../$file")
    [ -f "$dir/classes.jar" ] && (cd classes && jar xf "../$dir/classes.jar")
    if [ -d "$dir/res" ]; then
        # aapt v1 takes no <id name="x"/> in values
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
        res="$res -S $dir/res"
    fi
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay $res --extra-packages "${packages#:}" -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F app.ap_
