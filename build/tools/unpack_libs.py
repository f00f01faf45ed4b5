#!/usr/bin/env python3
"""Unpacks the libraries copied by the android-libs module.

usage: unpack_libs.py LIBS_DIR CLASSES_DIR RES_DIR

Every .jar and every AAR's classes.jar and libs/*.jar merge into CLASSES_DIR. Each AAR with resources
gets RES_DIR/<name>/ holding res/ (rewritten into the form Debian's aapt v1 reads, linked against
Android 10's framework-res.apk), AndroidManifest.xml and R.txt; RES_DIR/libraries.txt lists them as
"<dir> <package>", one a line.
"""
import io
import os
import re
import shutil
import sys
import zipfile
import xml.etree.ElementTree as ET

ANDROID = 'http://schemas.android.com/apk/res/android'
AAPT = 'http://schemas.android.com/aapt'
FRAMEWORK_API = 29
# Framework attributes newer than FRAMEWORK_API that the libraries name outside -vNN folders.
NEWER_ATTRS = ['lStar']


def merge_jar(data, out, seen_modules):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for info in jar.infolist():
            name = info.filename
            if info.is_dir() or name.endswith('module-info.class') or name.startswith('META-INF/versions/'):
                continue
            if name.startswith('META-INF/') and name.endswith(('.SF', '.RSA', '.DSA', 'MANIFEST.MF')):
                continue
            if name.endswith('.kotlin_module'):
                # The compiler reads every META-INF/*.kotlin_module: keep both of two same names.
                while name in seen_modules:
                    name = name[:-len('.kotlin_module')] + '_.kotlin_module'
                seen_modules.add(name)
            target = os.path.join(out, name)
            os.makedirs(os.path.dirname(target), exist_ok=True)
            with open(target, 'wb') as f:
                f.write(jar.read(info))


def newer_folder(folder):
    m = re.search(r'-v(\d+)$', folder)
    return m is not None and int(m.group(1)) > FRAMEWORK_API


def expand_macros(text, macros):
    while '@macro/' in text:
        text = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], text)
    return text


def fix_values(text, macros):
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
    text = expand_macros(text, macros)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen">\2</item>', text)

    def styleable(m):
        return re.sub(r'<attr [^>]*name="android:[^>]*>',
                      lambda a: re.sub(r'\s+format="[^"]*"', '', a.group(0)), m.group(0))
    text = re.sub(r'<declare-styleable.*?</declare-styleable>', styleable, text, flags=re.S)
    for attr in NEWER_ATTRS:
        text = re.sub(r'\s*<attr name="android:%s"\s*/>' % attr, '', text)
        text = re.sub(r'\s*<item name="android:%s">[^<]*</item>' % attr, '', text)
    return text


def fix_xml(text, macros):
    text = expand_macros(text, macros)
    text = text.replace('"@id/', '"@+id/')
    for attr in NEWER_ATTRS:
        text = re.sub(r'\s+android:%s="[^"]*"' % attr, '', text)
    return text


def kind_of(tag):
    if tag in ('objectAnimator', 'animator', 'set', 'propertyValuesHolder'):
        return 'animator'
    if tag.endswith('Interpolator'):
        return 'interpolator'
    return 'drawable'


def split_inline(path, res, folder, base):
    """Moves each inline <aapt:attr> into a file of its own and names it in the parent's attribute."""
    for prefix, uri in (('android', ANDROID), ('aapt', AAPT), ('app', 'http://schemas.android.com/apk/res-auto')):
        ET.register_namespace(prefix, uri)
    tree = ET.parse(path)
    count = [0]
    qualifier = folder[folder.index('-'):] if '-' in folder else ''

    def walk(parent):
        for child in list(parent):
            if child.tag == '{%s}attr' % AAPT:
                inner = child[0]
                walk(inner)
                count[0] += 1
                kind = kind_of(inner.tag)
                name = '%s__%d' % (base, count[0])
                out_dir = os.path.join(res, kind + qualifier)
                os.makedirs(out_dir, exist_ok=True)
                ET.ElementTree(inner).write(os.path.join(out_dir, name + '.xml'), encoding='utf-8',
                                            xml_declaration=True)
                attr = child.get('name')
                attr = '{%s}%s' % (ANDROID, attr[8:]) if attr.startswith('android:') else attr
                parent.set(attr, '@%s/%s' % (kind, name))
                parent.remove(child)
            else:
                walk(child)
    walk(tree.getroot())
    tree.write(path, encoding='utf-8', xml_declaration=True)


def unpack_res(aar, out):
    res = os.path.join(out, 'res')
    macros = {}
    for name in aar.namelist():
        if name.startswith('res/values') and name.endswith('.xml'):
            macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', aar.read(name).decode('utf-8')))
    for info in aar.infolist():
        name = info.filename
        if name in ('AndroidManifest.xml', 'R.txt'):
            with open(os.path.join(out, name), 'wb') as f:
                f.write(aar.read(info))
        if not name.startswith('res/') or info.is_dir():
            continue
        folder = name.split('/')[1]
        if newer_folder(folder):
            continue
        target = os.path.join(out, name)
        os.makedirs(os.path.dirname(target), exist_ok=True)
        data = aar.read(info)
        if name.endswith('.xml'):
            text = data.decode('utf-8')
            text = fix_values(text, macros) if folder.startswith('values') else fix_xml(text, macros)
            data = text.encode('utf-8')
        with open(target, 'wb') as f:
            f.write(data)
        if name.endswith('.xml') and b'<aapt:attr' in data:
            split_inline(target, res, folder, os.path.basename(name)[:-4])


def main(libs, classes, res_root):
    os.makedirs(classes, exist_ok=True)
    shutil.rmtree(res_root, ignore_errors=True)
    os.makedirs(res_root)
    seen_modules = set()
    listed = []
    for file in sorted(os.listdir(libs)):
        path = os.path.join(libs, file)
        if file.endswith('.jar'):
            with open(path, 'rb') as f:
                merge_jar(f.read(), classes, seen_modules)
            continue
        if not file.endswith('.aar'):
            continue
        with zipfile.ZipFile(path) as aar:
            for name in aar.namelist():
                if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
                    merge_jar(aar.read(name), classes, seen_modules)
            out = os.path.join(res_root, file[:-4])
            os.makedirs(out)
            unpack_res(aar, out)
        rtxt = os.path.join(out, 'R.txt')
        if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            manifest = open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8').read()
            package = re.search(r'package="([^"]+)"', manifest).group(1)
            listed.append('%s %s' % (file[:-4], package))
    with open(os.path.join(res_root, 'libraries.txt'), 'w') as f:
        f.write(''.join(line + '\n' for line in listed))


if __name__ == '__main__':
    main(*sys.argv[1:4])
