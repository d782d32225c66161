#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml (and ids.xml): every resource that res/ defines gets the id
that the first commit's src/main/java/com/mm/res/pad/R.java gives it, so the generated R agrees with
it. Ids named there are declared in values/ids.xml, as aapt wants. Run from the project's root."""
import os, re, glob

RES = 'src/main/res'
ids = {}
kind = None
for line in open('src/main/java/com/mm/res/pad/R.java'):
    m = re.search(r'static final class (\w+)', line)
    if m:
        kind = m.group(1)
    m = re.search(r'static final int (\w+) = (\d+);', line)
    if m and kind != 'styleable':
        ids[(kind, m.group(1))] = int(m.group(2))

defined, used_ids = set(), set()
for path in glob.glob(RES + '/*/*'):
    folder = os.path.basename(os.path.dirname(path)).split('-')[0]
    name = os.path.splitext(os.path.basename(path))[0].split('.')[0]
    text = open(path, encoding='utf-8', errors='ignore').read()
    if folder == 'values':
        if name in ('public', 'ids'):
            continue
        for tag, n in re.findall(r'<(string-array|integer-array|array|string|color|dimen|style|attr|bool|integer|item)\b[^>]*?name="([^"]+)"', text):
            t = {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
            if tag == 'item':
                m = re.search(r'<item\b[^>]*name="%s"[^>]*type="(\w+)"|<item\b[^>]*type="(\w+)"[^>]*name="%s"' % (re.escape(n), re.escape(n)), text)
                if not m:
                    continue
                t = m.group(1) or m.group(2)
            defined.add((t, n.replace('.', '_')))
    else:
        defined.add((folder, name))
    used_ids.update(re.findall(r'@\+id/(\w+)', text))

for n in used_ids:
    defined.add(('id', n))
# ids that the java code reads by R.id but no layout names
for path in glob.glob('src/main/java/**/*.java', recursive=True) + glob.glob('stubs/**/*.java', recursive=True):
    if path.endswith('res/pad/R.java'):
        continue
    for n in re.findall(r'\bR\.id\.(\w+)', open(path, encoding='utf-8', errors='ignore').read()):
        if ('id', n) in ids:
            defined.add(('id', n))

out = ['<?xml version="1.0" encoding="utf-8"?>',
       '<!-- Written by tools/public_xml.py: ids as src/main/java/com/mm/res/pad/R.java gives them -->',
       '<resources>']
for (t, n) in sorted(defined, key=lambda k: ids.get(k, 0)):
    if (t, n) in ids:
        out.append('    <public type="%s" name="%s" id="0x%08x"/>' % (t, n, ids[(t, n)]))
out.append('</resources>\n')
idx = ['<?xml version="1.0" encoding="utf-8"?>', '<!-- Written by tools/public_xml.py -->', '<resources>']
idx += ['    <item type="id" name="%s"/>' % n for (t, n) in sorted(defined) if t == 'id']
idx.append('</resources>\n')
for f, lines in (('public.xml', out), ('ids.xml', idx)):
    p = os.path.join(RES, 'values', f)
    text = '\n'.join(lines)
    if not os.path.exists(p) or open(p).read() != text:
        open(p, 'w').write(text)
