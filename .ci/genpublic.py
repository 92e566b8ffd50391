#!/usr/bin/env python3
"""Pins every resource defined under src/main/res to its id in the committed R.java.

Writes res/values/public.xml (one <public> per defined resource) and res/values/ids.xml (every R.id name), so that
aapt gives the packaged resources exactly R.java's values. Run it after adding or removing a resource.
"""
import os, re

root = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
res = os.path.join(root, 'src/main/res')
rjava = open(os.path.join(root, 'src/main/java/sk/zalriro/kassandra/R.java')).read()

ids = {}
for block in re.finditer(r'public static final class (\w+) \{(.*?)\n    \}', rjava, re.S):
    for name, value in re.findall(r'int (\w+)=(0x[0-9a-f]+);', block.group(2)):
        ids[(block.group(1), name)] = value

defined = set(('id', name) for (t, name) in ids if t == 'id')
for folder in os.listdir(res):
    kind = folder.split('-')[0]
    for f in os.listdir(os.path.join(res, folder)):
        if kind == 'values':
            if f in ('public.xml', 'ids.xml'):
                continue
            text = open(os.path.join(res, folder, f)).read()
            for tag, name in re.findall(r'<(string-array|integer-array|string|color|array|dimen|style|attr|item|declare-styleable)\b[^>]*?name="([^"]+)"', text):
                t = {'string-array': 'array', 'integer-array': 'array', 'declare-styleable': 'styleable'}.get(tag, tag)
                if t == 'item':
                    t = re.search(r'<item\b[^>]*type="(\w+)"[^>]*name="%s"|<item\b[^>]*name="%s"[^>]*type="(\w+)"' % (name, name), text)
                    t = t and (t.group(1) or t.group(2))
                if t:
                    defined.add((t, name.replace('.', '_')))
        else:
            defined.add((kind, os.path.splitext(f.replace('.9.png', '.png'))[0]))

with open(os.path.join(res, 'values/public.xml'), 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (t, name), value in sorted(ids.items(), key=lambda kv: kv[1]):
        if (t, name) in defined and t != 'styleable':
            out.write('    <public type="%s" name="%s" id="%s"/>\n' % (t, name, value))
    out.write('</resources>\n')
with open(os.path.join(res, 'values/ids.xml'), 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (t, name) in sorted(ids):
        if t == 'id':
            out.write('    <item type="id" name="%s"/>\n' % name)
    out.write('</resources>\n')
