#!/usr/bin/env python3
"""Pins res/ to the ids of the committed R.java: writes public.xml and ids.xml for aapt.

Usage: pin-resources.py R.java res/ out/values
Every resource that res/ defines and R.java names gets R.java's number; every id R.java names is
declared (ids.xml) so that it can be pinned too.
"""
import os, re, sys
from xml.etree import ElementTree

r_java, res, out = sys.argv[1:4]
ids, kind = {}, None
for line in open(r_java, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r'\s*public static final int (\w+)=(0x[0-9a-fA-F]+);', line)
    if m and kind != 'styleable':
        ids.setdefault(kind, {})[m.group(1)] = m.group(2)

VALUE_TYPES = {'string': 'string', 'string-array': 'array', 'integer-array': 'array', 'array': 'array',
               'color': 'color', 'dimen': 'dimen', 'style': 'style', 'attr': 'attr', 'bool': 'bool',
               'integer': 'integer', 'plurals': 'plurals', 'id': 'id'}
defined = set()
for folder in sorted(os.listdir(res)):
    kind = folder.split('-')[0]
    path = os.path.join(res, folder)
    for name in sorted(os.listdir(path)):
        if kind != 'values':
            defined.add((kind, name.split('.')[0]))
            continue
        for el in ElementTree.parse(os.path.join(path, name)).getroot():
            tag = el.get('type') if el.tag == 'item' else el.tag
            if tag == 'declare-styleable':
                defined.update(('attr', a.get('name')) for a in el if a.tag == 'attr')
            elif tag in VALUE_TYPES:
                defined.add((VALUE_TYPES[tag], el.get('name').replace('.', '_')))
                if tag == 'style' and el.get('name') != el.get('name').replace('.', '_'):
                    defined.add(('style-name', el.get('name')))

style_names = {n.replace('.', '_'): n for k, n in defined if k == 'style-name'}
os.makedirs(out, exist_ok=True)
with open(os.path.join(out, 'ids.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for name in sorted(ids.get('id', {})):
        f.write('    <item type="id" name="%s"/>\n' % name)
    f.write('</resources>\n')
with open(os.path.join(out, 'public.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for kind in sorted(ids):
        for name, value in sorted(ids[kind].items()):
            if kind == 'id' or (kind, name) in defined:
                f.write('    <public type="%s" name="%s" id="%s"/>\n'
                        % (kind, style_names.get(name, name) if kind == 'style' else name, value))
    f.write('</resources>\n')
