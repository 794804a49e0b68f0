#!/bin/sh
# Unpacks the AARs that Maven copied into target/aar, puts their classes into target/classes,
# and compiles the app's resources with theirs into target/resources.ap_ and R classes.
set -e
T=${1:-target}
mkdir -p $T/classes $T/generated-sources/r
RES="-S 001_com/src/main/res"
PKGS="com.email.t.message:com.syvero.taccount:com.syvero.tsplash:com.syvero.card:com.syvero.adapter:com.tmailview:com.syvero.tutils:appui.systoon.com.appui_project"
for aar in $T/aar/*.aar; do
  [ -f "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  fi
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/classes -x 'META-INF/*'
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES="$RES -S $dir/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PKGS="$PKGS:$pkg"
  fi
done
aapt package -f -m --auto-add-overlay -M 001_com/src/main/AndroidManifest.xml $RES \
  -A 001_com/src/main/assets --extra-packages "$PKGS" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
