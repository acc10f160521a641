#!/bin/sh
# Usage: prep.sh <localRepo> <basedir> <buildDir>
# Unpacks the AAR/apklib libraries, runs one aapt call over the app's and the libraries' res
# (R.java for every package + the binary resources file Robolectric loads).
set -eu
REPO=$1; BASE=$2; OUT=$3
L=$OUT/libs; GEN=$OUT/generated-sources/r; SRC=$OUT/generated-sources/apklib; CLS=$OUT/classes
mkdir -p $L $GEN $SRC $CLS
unpack() { rm -rf $L/$1; mkdir -p $L/$1; (cd $L/$1 && jar xf "$2"); }
unpack shimmer $REPO/com/romainpiel/shimmer/library/1.4.0/library-1.4.0.aar
(cd $CLS && jar xf $L/shimmer/classes.jar && rm -rf META-INF)
unpack ptr $REPO/com/github/chrisbanes/pulltorefresh/library/2.1.1/library-2.1.1.apklib
unpack vpi $REPO/com/viewpagerindicator/library/2.4.1/library-2.4.1.apklib
# IcsLinearLayout clashes with LinearLayout.hasDividerBeforeChildAt of API 35; the app uses neither tab indicator
rm -f $L/vpi/src/com/viewpagerindicator/IcsLinearLayout.java $L/vpi/src/com/viewpagerindicator/TabPageIndicator.java $L/vpi/src/com/viewpagerindicator/IconPageIndicator.java
rm -rf $SRC && mkdir -p $SRC && cp -r $L/ptr/src/. $SRC/ && cp -r $L/vpi/src/. $SRC/
aapt package -f -m --auto-add-overlay \
  -M $BASE/src/main/AndroidManifest.xml \
  -S $BASE/src/main/res -S $L/ptr/res -S $L/vpi/res -S $L/shimmer/res \
  --extra-packages com.handmark.pulltorefresh.library:com.viewpagerindicator:com.romainpiel.shimmer \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $GEN -F $OUT/resources.ap_
mkdir -p $OUT/aar/monitor && (cd $OUT/aar/monitor && jar xf $REPO/androidx/test/monitor/1.8.0/monitor-1.8.0.aar classes.jar)
