#!/usr/bin/env bash
# Packages src/main/res with Debian's aapt2 into target/resources.apk, keeping the ids of the
# given R.java; fails where a name gets another id than R.java gives, or a new name takes one of its ids.
set -euo pipefail
T=target; R=src/main/java/com/brarozo/activity/R.java
FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p $T/r
awk -v p=com.brarozo.activity '/static final class/{t=$5} /static final int /{sub(/;.*/,"",$7); printf "%s:%s/%s = 0x%08x\n", p, t, $5, $7}' $R > $T/stable-ids.txt
rm -f $T/res.zip
aapt2 compile --dir src/main/res -o $T/res.zip
aapt2 link -o $T/resources.apk --manifest src/main/AndroidManifest.xml -I "$FW" --stable-ids $T/stable-ids.txt --java $T/r $T/res.zip
awk '/static final class/{t=$5} /public static final int /{split($0,a,/[ =;]+/); print t"/"a[6], a[7]}' $T/r/com/brarozo/activity/R.java | sort > $T/linked-ids.txt
awk '/static final class/{t=$5} /static final int /{sub(/;.*/,"",$7); printf "%s/%s 0x%08x\n", t, $5, $7}' $R | sort > $T/given-ids.txt
awk 'NR==FNR{g[$1]=$2; u[$2]=$1; next} ($1 in g){if(g[$1]!=$2){print "id of "$1" differs from R.java"; bad=1}; next} ($2 in u){print "new "$1" takes the id of "u[$2]; bad=1} END{exit bad}' $T/given-ids.txt $T/linked-ids.txt
