#!/usr/bin/env python3
"""Android part of the Maven build: what Gradle's Android plugin would do, with Debian's aapt.

1. Unpacks every AAR that Maven resolved (target/aars-main.txt, target/aars-test.txt) into target/aar/<name>/ and puts
   its classes.jar (and libs/*.jar) into target/classes (test-only AARs into target/test-classes).
2. Merges the app's manifest with the libraries' ones into target/AndroidManifest.xml.
3. Compiles the app's res (navigation graphs as xml, ids pinned to the first commit's R.java by a generated public.xml)
   with every library's res by aapt into target/jallenia.ap_, checks aapt's ids against src/main/java/org/jallenia/R.java
   and compiles an R class for each library package.
Usage: android_res.py <project dir>
"""
import hashlib, os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

ROOT = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else '.')
T = os.path.join(ROOT, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
ANDROID = 'http://schemas.android.com/apk/res/android'
TOOLS = 'http://schemas.android.com/tools'
APP_PACKAGE = 'org.jallenia'


def aar_list(name):
    path = os.path.join(T, name)
    text = open(path).read().strip() if os.path.exists(path) else ''
    return [p for p in text.split(os.pathsep) if p.endswith('.aar')]


def unpack(aar, classes_dir):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(T, 'aar', name)
    if not os.path.isdir(out):
        with zipfile.ZipFile(aar) as z:
            z.extractall(out + '.tmp')
        patch_res(os.path.join(out + '.tmp', 'res'))
        os.rename(out + '.tmp', out)
    jars = [os.path.join(out, 'classes.jar')]
    libs = os.path.join(out, 'libs')
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith('.jar')]
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes_dir)
    return out


def patch_res(res):
    """Rewrites what aapt v1 rejects in newer libraries' resources."""
    if not os.path.isdir(res):
        return
    for d in os.listdir(res):
        for f in os.listdir(os.path.join(res, d)):
            p = os.path.join(res, d, f)
            if not f.endswith('.xml'):
                continue
            s = open(p, encoding='utf-8').read()
            t = s
            if d.startswith('values'):
                t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
                t = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', t)
                t = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', t)
            elif d.startswith('layout'):
                t = re.sub(r'"@id/', '"@+id/', t)
            if t != s:
                open(p, 'w', encoding='utf-8').write(t)


def merge_manifests(app_manifest, libs, out):
    ET.register_namespace('android', ANDROID)
    ET.register_namespace('tools', TOOLS)
    app = ET.parse(app_manifest)
    root = app.getroot()
    application = root.find('application')
    key = '{%s}name' % ANDROID
    names = {e.get(key) for e in root.iter() if e.get(key)}
    for lib in libs:
        path = os.path.join(lib, 'AndroidManifest.xml')
        if not os.path.exists(path):
            continue
        text = open(path, encoding='utf-8').read().replace('${applicationId}', APP_PACKAGE)
        lib_root = ET.fromstring(text)
        for perm in lib_root.findall('uses-permission'):
            if perm.get(key) not in names:
                names.add(perm.get(key))
                root.insert(0, perm)
        lib_app = lib_root.find('application')
        for child in (lib_app if lib_app is not None else []):
            if child.get('{%s}node' % TOOLS) == 'remove':
                continue
            same = [e for e in application if e.get(key) == child.get(key)]
            if not same:
                names.add(child.get(key))
                application.append(child)
                continue
            # The same component in several libraries (Firebase's ComponentDiscoveryService): join their meta-data.
            have = {e.get(key) for e in same[0]}
            same[0].extend(e for e in child if e.get(key) not in have)
    for e in root.iter():
        for a in [a for a in e.attrib if a.startswith('{%s}' % TOOLS)]:
            del e.attrib[a]
    app.write(out, encoding='utf-8', xml_declaration=True)


def source_r():
    """type -> name -> id of the first commit's R.java."""
    entries, kind = {}, None
    for line in open(os.path.join(ROOT, 'src/main/java/org/jallenia/R.java')):
        m = re.match(r'\s*public static final class (\w+)', line)
        if m:
            kind = m.group(1)
        m = re.match(r'\s*public static int (\w+)=(0x[0-9a-f]+);', line)
        if m:
            entries.setdefault(kind, {})[m.group(1)] = m.group(2)
    return entries


def defined_resources(res):
    """type -> set of names that the app's res directory defines."""
    found = {}
    for d in sorted(os.listdir(res)):
        kind = d.split('-')[0]
        for f in sorted(os.listdir(os.path.join(res, d))):
            if kind != 'values':
                found.setdefault(kind, set()).add(f.split('.')[0])
                continue
            for e in ET.parse(os.path.join(res, d, f)).getroot():
                t = e.get('type') if e.tag == 'item' else {'string-array': 'array', 'integer-array': 'array',
                                                             'declare-styleable': 'styleable'}.get(e.tag, e.tag)
                found.setdefault(t, set()).add(e.get('name', ''))
    return found


def app_res_dir(src, ids, also=()):
    """Copy of src/main/res for aapt: navigation graphs as xml, and the generated public.xml."""
    out = os.path.join(T, 'res-app')
    shutil.rmtree(out, ignore_errors=True)
    shutil.copytree(src, out)
    nav = os.path.join(out, 'navigation')
    aliases = []
    if os.path.isdir(nav):
        os.makedirs(os.path.join(out, 'xml'), exist_ok=True)
        for f in os.listdir(nav):
            shutil.move(os.path.join(nav, f), os.path.join(out, 'xml', f))
            aliases.append(f.split('.')[0])
        os.rmdir(nav)
    defined = defined_resources(out)
    defined['navigation'] = set(aliases)
    styles = {n.replace('.', '_'): n for n in defined.get('style', ())}
    defined['style'] = set(styles)
    lines = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
    lines += ['    <item type="navigation" name="%s">@xml/%s</item>' % (a, a) for a in aliases]
    lines += ['    <item type="id" name="%s"/>' % n for n in ids.get('id', {})]
    for kind, entries in ids.items():
        for name, value in entries.items():
            if kind == 'id' or name in defined.get(kind, ()) or (kind, name) in also:
                real = styles.get(name, name) if kind == 'style' else name
                lines.append('    <public type="%s" name="%s" id="%s"/>' % (kind, real, value))
    lines.append('</resources>')
    open(os.path.join(out, 'values', 'public.xml'), 'w').write('\n'.join(lines) + '\n')
    return out


def read_symbols(path):
    """R.txt lines: (type, kind, name) -> value text."""
    symbols = {}
    for line in open(path):
        parts = line.rstrip('\n').split(' ', 3)
        if len(parts) == 4:
            symbols[(parts[0], parts[1], parts[2])] = parts[3]
    return symbols


def library_r(libs, symbols, src_dir, classes_dir):
    """An R class per library package with aapt's final ids, written and compiled with javac."""
    shutil.rmtree(src_dir, ignore_errors=True)
    sources, done = [], set()
    for lib in libs:
        rtxt = os.path.join(lib, 'R.txt')
        if not os.path.exists(rtxt) or os.path.getsize(rtxt) == 0:
            continue
        package = ET.parse(os.path.join(lib, 'AndroidManifest.xml')).getroot().get('package')
        if package in done or package == APP_PACKAGE:
            continue
        done.add(package)
        by_kind = {}
        for (vtype, kind, name) in read_symbols(rtxt):
            value = symbols.get((vtype, kind, name))
            if value is not None:
                java_type = 'int[]' if vtype == 'int[]' else 'int'
                value = value.replace('{', '{ ').replace('}', ' }') if vtype == 'int[]' else value
                by_kind.setdefault(kind, []).append('    public static final %s %s = %s;' % (java_type, name, value))
        body = ['package %s;' % package, 'public final class R {']
        for kind, fields in sorted(by_kind.items()):
            body += ['  public static final class %s {' % kind] + fields + ['  }']
        body.append('}')
        path = os.path.join(src_dir, *package.split('.'), 'R.java')
        os.makedirs(os.path.dirname(path), exist_ok=True)
        open(path, 'w').write('\n'.join(body) + '\n')
        sources.append(path)
    subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '-d', classes_dir] + sources, check=True)


def main():
    classes = os.path.join(T, 'classes')
    test_classes = os.path.join(T, 'test-classes')
    main_aars = aar_list('aars-main.txt')
    libs = [unpack(a, classes) for a in main_aars]
    for a in aar_list('aars-test.txt'):
        if a not in main_aars:
            unpack(a, test_classes)

    manifest = os.path.join(T, 'AndroidManifest.xml')
    merge_manifests(os.path.join(ROOT, 'src/main/AndroidManifest.xml'), libs, manifest)
    ids = source_r()
    gen = os.path.join(T, 'aapt-gen')
    # R.java's names that only a library defines are pinned too, so a second run when the first meets one.
    also = set()
    for attempt in range(2):
        res = app_res_dir(os.path.join(ROOT, 'src/main/res'), ids, also)
        shutil.rmtree(gen, ignore_errors=True)
        os.makedirs(gen)
        cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '--no-version-vectors', '-M', manifest, '-I', FRAMEWORK,
               '-S', res]
        for lib in libs:
            if os.path.isdir(os.path.join(lib, 'res')):
                cmd += ['-S', os.path.join(lib, 'res')]
        cmd += ['-m', '-J', gen, '--output-text-symbols', gen, '-F', os.path.join(T, 'jallenia.ap_')]
        subprocess.run(cmd, check=True)
        symbols = read_symbols(os.path.join(gen, 'R.txt'))
        more = {(k, n) for k, entries in ids.items() for n, v in entries.items() if symbols.get(('int', k, n), v) != v}
        if attempt == 0 and more:
            also |= more
        else:
            break
    wrong = ['%s.%s: R.java %s, aapt %s' % (k, n, v, symbols[('int', k, n)])
             for k, entries in ids.items() for n, v in entries.items()
             if ('int', k, n) in symbols and symbols[('int', k, n)] != v]
    if wrong:
        sys.exit('ids differ from R.java:\n' + '\n'.join(wrong))

    stamp = os.path.join(T, 'library-r.stamp')
    digest = hashlib.sha1(open(os.path.join(gen, 'R.txt'), 'rb').read()).hexdigest()
    if not os.path.exists(stamp) or open(stamp).read() != digest:
        library_r(libs, symbols, os.path.join(T, 'library-r'), classes)
        open(stamp, 'w').write(digest)


if __name__ == '__main__':
    main()
