#!/usr/bin/env python3
"""Writes values/public.xml from R.java, so that aapt gives each resource the id R.java holds.

Usage: public_xml.py R.java OUT_DIR  (writes OUT_DIR/values/public.xml)
"""
import os
import re
import sys

src, out = sys.argv[1], os.path.join(sys.argv[2], 'values', 'public.xml')
rows, kind = [], None
for line in open(src, encoding='utf-8'):
    m = re.search(r'\bclass (\w+)', line)
    if m:
        kind = m.group(1)
        continue
    m = re.search(r'\bint (\w+) = (0x7f[0-9a-fA-F]{6});', line)
    if m:
        rows.append('  <public type="%s" name="%s" id="%s"/>\n' % (kind, m.group(1), m.group(2)))
os.makedirs(os.path.dirname(out), exist_ok=True)
with open(out, 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Generated from R.java by tools/public_xml.py. -->\n<resources>\n')
    f.writelines(rows)
    f.write('</resources>\n')
