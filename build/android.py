#!/usr/bin/env python3
"""The Android step of a module's build (generate-sources), as ../shared/BUILD-NOTES.md describes it:
- unpacks each AAR of target/aar, puts its classes.jar (and libs/*.jar) into target/classes;
- rewrites what aapt v1 cannot read in the AARs' resources, drops folders above API 29;
- runs aapt over the module's res/ and every AAR's res/: R for the module's package, every AAR package and the module's
  extra packages into target/generated-sources/aapt, and target/android/resources.ap_;
- writes target/test-classes/com/android/tools/test_config.properties for Robolectric.
usage: android.py MODULE_DIR PACKAGE [EXTRA_PACKAGES(colon separated)]
       android.py MODULE_DIR --classes-only   (the AARs' classes alone, for the stubs module)"""
import os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
module, package = sys.argv[1], sys.argv[2]
extra = [p for p in (sys.argv[3] if len(sys.argv) > 3 else '').replace(',', ':').split(':') if p.strip()]
target = os.path.join(module, 'target')
aars, unpacked = os.path.join(target, 'aar'), os.path.join(target, 'aar-unpacked')
classes, gen = os.path.join(target, 'classes'), os.path.join(target, 'generated-sources', 'aapt')
android = os.path.join(target, 'android')
for d in (classes, gen, android):
    os.makedirs(d, exist_ok=True)

def extract_jar(jar):
    with zipfile.ZipFile(jar) as z:
        for n in z.namelist():
            if n.endswith('/') or n.startswith('META-INF/') and not (n.startswith('META-INF/services/') or n.endswith('.kotlin_module')):
                continue
            out = os.path.join(classes, n)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, 'wb') as f:
                f.write(z.read(n))

MACRO = re.compile(r'<macro name="([^"]+)">([^<]*)</macro>')
macros = {}

def inline_macros(text):
    return re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)).strip(), text)

def rewrite_values(text):
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    text = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', text)
    def styleable(m):
        body, seen = m.group(2), set()
        def attr(a):
            name = a.group(1)
            if name in seen:
                return ''
            seen.add(name)
            if name.startswith('android:'):
                return re.sub(r'\s+format="[^"]*"', '', a.group(0))
            return a.group(0)
        body = re.sub(r'<attr\b[^>]*?\bname="([^"]+)"[^>]*?/>', attr, body)
        return m.group(1) + body + m.group(3)
    return re.sub(r'(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)', styleable, text, flags=re.S)

def rewrite_layout(text):
    declared = set()
    def ref(m):
        kind, name = m.group(1), m.group(2)
        if kind == '@+id/':
            declared.add(name)
            return m.group(0)
        if name in declared:
            return m.group(0)
        declared.add(name)
        return '@+id/' + name
    return re.sub(r'(@\+id/|@id/)([A-Za-z0-9_]+)', ref, text)

res_dirs, packages, fresh = [], [], []
for aar in sorted(os.listdir(aars)) if os.path.isdir(aars) else []:
    if not aar.endswith('.aar'):
        continue
    dest = os.path.join(unpacked, aar[:-4])
    if not os.path.isdir(dest) or os.path.getmtime(dest) < os.path.getmtime(os.path.join(aars, aar)):
        shutil.rmtree(dest, ignore_errors=True)
        with zipfile.ZipFile(os.path.join(aars, aar)) as z:
            z.extractall(dest)
        fresh.append(os.path.join(dest, 'res'))
    jar = os.path.join(dest, 'classes.jar')
    if os.path.exists(jar):
        extract_jar(jar)
    libs = os.path.join(dest, 'libs')
    for j in sorted(os.listdir(libs)) if os.path.isdir(libs) else []:
        if j.endswith('.jar'):
            extract_jar(os.path.join(libs, j))
    if os.path.isdir(os.path.join(dest, 'res')):
        res_dirs.append(os.path.join(dest, 'res'))
    manifest = os.path.join(dest, 'AndroidManifest.xml')
    if os.path.exists(os.path.join(dest, 'R.txt')) and os.path.exists(manifest):
        m = re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read())
        if m and m.group(1) != package:
            packages.append(m.group(1))

if package == '--classes-only':
    sys.exit(0)

for res in fresh:
    for folder in os.listdir(res) if os.path.isdir(res) else []:
        for f in os.listdir(os.path.join(res, folder)) if folder.startswith('values') else []:
            if f.endswith('.xml'):
                macros.update(MACRO.findall(open(os.path.join(res, folder, f), encoding='utf-8').read()))
for res in fresh:
    for folder in os.listdir(res) if os.path.isdir(res) else []:
        path = os.path.join(res, folder)
        if re.search(r'-v(3\d|[4-9]\d)(-|$)', folder):
            shutil.rmtree(path)
            continue
        for f in os.listdir(path):
            if not f.endswith('.xml'):
                continue
            p = os.path.join(path, f)
            t = open(p, encoding='utf-8').read()
            n = inline_macros(rewrite_values(t) if folder.startswith('values') else rewrite_layout(t) if folder.startswith('layout') else t)
            if n != t:
                open(p, 'w', encoding='utf-8').write(n)

manifest = os.path.join(module, 'src', 'main', 'AndroidManifest.xml')
own_res = os.path.join(module, 'src', 'main', 'res')
assets = os.path.join(module, 'src', 'main', 'assets')
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', manifest]
if os.path.isdir(own_res):
    cmd += ['-S', own_res]
for r in res_dirs:
    cmd += ['-S', r]
if os.path.isdir(assets):
    cmd += ['-A', assets]
cmd += ['-I', FRAMEWORK, '-J', gen, '-F', os.path.join(android, 'resources.ap_')]
all_extra = [p for p in dict.fromkeys(packages + extra) if p != package]
if all_extra:
    cmd += ['--extra-packages', ':'.join(all_extra)]
shutil.rmtree(gen)
os.makedirs(gen)
subprocess.run(cmd, check=True)

# a package whose R.java the sources hold keeps it (its ids are pinned by res/values/public.xml): drop the generated one
for root, _, files in os.walk(gen):
    if 'R.java' in files and os.path.exists(os.path.join(target, 'src', os.path.relpath(root, gen), 'R.java')):
        os.remove(os.path.join(root, 'R.java'))

# androidx.core reads ColorStateListItem_android_lStar, an attr that API 29 lacks: the index of the app attr lStar
for root, _, files in os.walk(gen):
    for f in files:
        p = os.path.join(root, f)
        t = open(p, encoding='utf-8').read()
        m = re.search(r'public static (final )?int ColorStateListItem_lStar\s*=\s*(\d+);', t)
        if m and 'ColorStateListItem_android_lStar' not in t:
            t = t.replace(m.group(0), m.group(0) + f'\n        public static {m.group(1) or ""}int ColorStateListItem_android_lStar={m.group(2)};')
            open(p, 'w', encoding='utf-8').write(t)

shutil.copy(manifest, os.path.join(android, 'AndroidManifest.xml'))
config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as f:
    f.write(f'android_merged_manifest={os.path.abspath(os.path.join(android, "AndroidManifest.xml"))}\n')
    f.write(f'android_resource_apk={os.path.abspath(os.path.join(android, "resources.ap_"))}\n')
    if os.path.isdir(assets):
        f.write(f'android_merged_assets={os.path.abspath(assets)}\n')
    f.write(f'android_custom_package={package}\n')
