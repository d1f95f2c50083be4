#!/usr/bin/env python3
"""Walks the POMs of the Android libraries listed in build/android-deps.txt and writes their whole closure, flat, one
version per artifact (the highest, as Gradle picks), AARs typed aar, each with an exclusions *:*, between the markers
of pom.xml. Maven fetches the POMs (a throw-away pom of pom-typed dependencies, one run per level). Run it again when
a version in android-deps.txt changes."""
import os, re, subprocess, sys, tempfile
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
REPO = os.path.expanduser('~/.m2/repository')
NS = '{http://maven.apache.org/POM/4.0.0}'

def vkey(v):
    return [(0, int(p)) if p.isdigit() else (-1, p) for p in re.split(r'[.\-]', v)]

def pom_path(g, a, v):
    return os.path.join(REPO, *g.split('.'), a, v, f'{a}-{v}.pom')

def fetch(coords):
    deps = ''.join(f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>pom</type>'
                   f'<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>'
                   for g, a, v in coords)
    with tempfile.TemporaryDirectory() as d:
        open(os.path.join(d, 'pom.xml'), 'w').write(
            '<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion><groupId>x</groupId>'
            f'<artifactId>x</artifactId><version>1</version><dependencies>{deps}</dependencies></project>')
        subprocess.run(['mvn', '-q', '-B', '-f', os.path.join(d, 'pom.xml'), 'dependency:resolve'], check=True)

def text(e, tag):
    x = e.find(NS + tag)
    return x.text.strip() if x is not None and x.text else None

def read(g, a, v):
    root = ET.parse(pom_path(g, a, v)).getroot()
    props = {'project.version': v, 'version': v, 'pom.version': v}
    for p in root.findall(f'{NS}properties/*'):
        props[p.tag[len(NS):]] = (p.text or '').strip()
    def sub(s):
        return re.sub(r'\$\{([^}]+)\}', lambda m: props.get(m.group(1), m.group(0)), s) if s else s
    packaging = text(root, 'packaging') or 'jar'
    out = []
    for d in root.findall(f'{NS}dependencies/{NS}dependency'):
        if (text(d, 'scope') or 'compile') not in ('compile', 'runtime') or text(d, 'optional') == 'true':
            continue
        dv = sub(text(d, 'version'))
        if not dv:
            continue
        dv = dv.strip('[]()').split(',')[0]
        out.append((sub(text(d, 'groupId')), text(d, 'artifactId'), dv))
    return packaging, out

def main():
    roots = [l.split('#')[0].strip() for l in open(os.path.join(ROOT, 'build/android-deps.txt'))]
    best, kind, seen = {}, {}, set()
    todo = [tuple(r.split(':')) for r in roots if r]
    pinned = {(g, a): v for g, a, v in todo}
    while todo:
        missing = [c for c in todo if not os.path.exists(pom_path(*c))]
        while missing:  # one version per artifact in one pom: a batch each
            batch = list({(g, a): (g, a, v) for g, a, v in missing}.values())
            fetch(batch)
            missing = [c for c in missing if c not in batch]
        nxt = []
        for g, a, v in todo:
            seen.add((g, a, v))
            packaging, deps = read(g, a, v)
            kind[(g, a, v)] = 'aar' if packaging == 'aar' else 'jar'
            if (g, a) not in best or ((g, a) not in pinned and vkey(v) > vkey(best[(g, a)])):
                best[(g, a)] = pinned.get((g, a), v)
            for d in deps:
                if d not in seen and d not in nxt and d not in todo:
                    nxt.append(d)
        todo = nxt
    rows = []
    for (g, a), v in sorted(best.items()):
        t = kind.get((g, a, v), 'jar')
        rows.append(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
                    + (f'<type>{t}</type>' if t == 'aar' else '')
                    + '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>')
    pom = os.path.join(ROOT, 'pom.xml')
    s = open(pom).read()
    s = re.sub(r'(<!-- android-deps:begin[^>]*-->\n).*?(\s*<!-- android-deps:end -->)',
               lambda m: m.group(1) + '\n'.join(rows) + m.group(2), s, flags=re.S)
    open(pom, 'w').write(s)
    print(f'{len(rows)} artifacts')

main()
