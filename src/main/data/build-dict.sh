#!/bin/sh
# Rebuilds src/main/assets/dictPic.jpg (a zip of one SQLite database) from dict.sql beside this script.
# Needs sqlite3 and python3; run from anywhere: sh src/main/data/build-dict.sh
# The database must stay exactly MyDBHelper.DATABASE_SIZE bytes long; dict.sql pads it with free pages.
set -e
cd "$(dirname "$0")"
tmp=$(mktemp -d)
trap 'rm -rf "$tmp"' EXIT
sqlite3 "$tmp/dictPic.jpg" < dict.sql
size=$(wc -c < "$tmp/dictPic.jpg")
[ "$size" -eq 32971776 ] || { echo "database is $size bytes, expected 32971776" >&2; exit 1; }
mkdir -p ../assets
python3 - "$tmp/dictPic.jpg" ../assets/dictPic.jpg <<'PY'
import sys, zipfile
info = zipfile.ZipInfo("dictPic.jpg", (1980, 1, 1, 0, 0, 0))
info.compress_type = zipfile.ZIP_DEFLATED
info.external_attr = 0o644 << 16
with open(sys.argv[1], "rb") as f, zipfile.ZipFile(sys.argv[2], "w") as z:
	z.writestr(info, f.read(), compresslevel=9)
PY
