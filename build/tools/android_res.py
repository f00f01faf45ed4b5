#!/usr/bin/env python3
"""Does for the Maven build what Android's Gradle plugin does for resources.

usage: android_res.py ROOT LIB_RES TARGET R_PACKAGES

- Debian's aapt packages ROOT/src/main/res with the libraries' resources from LIB_RES (made by
  unpack_libs.py) into TARGET/resources.apk. R.java goes to TARGET/generated-sources/r: whole for
  the manifest's package and each package in R_PACKAGES (colon separated), and for each library
  with just the names in its R.txt, as Android's build does.
- The view-binding classes that the sources import (`<package>.databinding.<Name>Binding`) are made
  from their layouts into TARGET/generated-sources/android.
- aapt v1 knows no res/navigation: the graphs are packaged as res/xml, and R gets a navigation class
  that names the same ids.
- Robolectric finds the resources through TARGET/test-config/com/android/tools/test_config.properties.
"""
import os
import re
import shutil
import subprocess
import sys
import xml.etree.ElementTree as ET

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
ANDROID = '{http://schemas.android.com/apk/res/android}'
VIEW_PACKAGE = {'View': 'android.view', 'ViewGroup': 'android.view', 'ViewStub': 'android.view',
                'SurfaceView': 'android.view', 'TextureView': 'android.view', 'WebView': 'android.webkit'}


def stage_res(root, target):
    """Copies src/main/res to TARGET/res with the navigation graphs moved into xml/, and with
    each "@id/" outside values/ read as "@+id/", since aapt v1 takes no forward id references."""
    staged = os.path.join(target, 'res')
    shutil.rmtree(staged, ignore_errors=True)
    shutil.copytree(os.path.join(root, 'src/main/res'), staged)
    navigation = os.path.join(staged, 'navigation')
    graphs = []
    if os.path.isdir(navigation):
        os.makedirs(os.path.join(staged, 'xml'), exist_ok=True)
        for file in os.listdir(navigation):
            graphs.append(file[:-4])
            os.rename(os.path.join(navigation, file), os.path.join(staged, 'xml', file))
        os.rmdir(navigation)
    for folder, _, files in os.walk(staged):
        for file in files:
            if file.endswith('.xml'):
                path = os.path.join(folder, file)
                text = open(path, encoding='utf-8').read()
                fixed = text.replace('@navigation/', '@xml/')
                if not os.path.basename(folder).startswith('values'):
                    fixed = fixed.replace('"@id/', '"@+id/')
                if fixed != text:
                    open(path, 'w', encoding='utf-8').write(fixed)
    return staged, graphs


def write_r_classes(r_dir, package, app_packages, libraries, lib_res, graphs):
    path = os.path.join(r_dir, package.replace('.', '/'), 'R.java')
    text = re.sub(r'/\*.*?\*/', '', open(path, encoding='utf-8').read(), flags=re.S)
    classes = {}
    for kind, body in re.findall(r'public static final class (\w+) \{(.*?)\n    \}', text, re.S):
        classes[kind] = {name: (java_type, ' '.join(value.split()))
                         for java_type, name, value in
                         re.findall(r'public static final (int(?:\[\])?) (\w+)\s*=\s*([^;]+);', body)}
    classes['navigation'] = {name: value for name, value in classes.get('xml', {}).items() if name in graphs}

    def write(pkg, chosen):
        folder = os.path.join(r_dir, pkg.replace('.', '/'))
        os.makedirs(folder, exist_ok=True)
        lines = ['package %s;' % pkg, '', 'public final class R {']
        for kind in sorted(chosen):
            if chosen[kind]:
                lines.append('    public static final class %s {' % kind)
                lines += ['        public static final %s %s = %s;' % (t, n, v) for n, (t, v) in sorted(chosen[kind].items())]
                lines.append('    }')
        lines.append('}')
        with open(os.path.join(folder, 'R.java'), 'w', encoding='utf-8') as f:
            f.write('\n'.join(lines) + '\n')

    for pkg in [package] + app_packages:
        write(pkg, classes)
    for name, pkg in libraries:
        chosen = {}
        for kind, field in re.findall(r'^int(?:\[\])? (\w+) (\w+) ', open(os.path.join(lib_res, name, 'R.txt')).read(), re.M):
            if field in classes.get(kind, {}):
                chosen.setdefault(kind, {})[field] = classes[kind][field]
            else:
                # A framework attribute newer than the framework linked against, such as
                # ColorStateListItem_android_lStar: it reads the library's own attribute of that name.
                alias = field.replace('_android_', '_')
                chosen.setdefault(kind, {})[field] = classes[kind].get(alias, ('int', '0'))
        write(pkg, chosen)


def run_aapt(root, lib_res, target, r_packages):
    staged, graphs = stage_res(root, target)
    manifest = os.path.join(root, 'src/main/AndroidManifest.xml')
    libraries = [line.split() for line in open(os.path.join(lib_res, 'libraries.txt')) if line.strip()]
    r_dir = os.path.join(target, 'generated-sources/r')
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
               '-M', manifest, '-I', FRAMEWORK, '-J', r_dir, '-F', os.path.join(target, 'resources.apk'),
               '-S', staged]
    for name, _ in libraries:
        res = os.path.join(lib_res, name, 'res')
        if os.path.isdir(res):
            command += ['-S', res]
    subprocess.run(command, check=True)
    package = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
    write_r_classes(r_dir, package, [p for p in r_packages.split(':') if p], libraries, lib_res, graphs)
    config = os.path.join(target, 'test-config/com/android/tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\n' % os.path.abspath(manifest))
        f.write('android_resource_apk=%s\n' % os.path.abspath(os.path.join(target, 'resources.apk')))
        f.write('android_custom_package=%s\n' % package)
    return package


def camel(name):
    parts = re.split(r'_+', name)
    return parts[0] + ''.join(p[:1].upper() + p[1:] for p in parts[1:])


def binding_name(layout):
    return ''.join(p[:1].upper() + p[1:] for p in layout.split('_')) + 'Binding'


def view_class(element):
    tag = element.tag
    if tag == 'view':
        tag = element.get('class')
    if '.' in tag:
        return tag
    return '%s.%s' % (VIEW_PACKAGE.get(tag, 'android.widget'), tag)


def binding_source(package, r_package, layout, root, layouts):
    name = binding_name(layout)
    fields = []  # (java type, field name, id, included binding or None)

    def walk(element):
        for child in element:
            if child.tag in ('requestFocus', 'tag', 'fragment'):
                continue
            view_id = child.get(ANDROID + 'id')
            if child.tag == 'include':
                included = child.get('layout').split('/')[-1]
                if view_id and included in layouts:
                    fields.append((binding_name(included), camel(view_id.split('/')[-1]),
                                   view_id.split('/')[-1], binding_name(included)))
                continue
            if view_id:
                fields.append((view_class(child), camel(view_id.split('/')[-1]), view_id.split('/')[-1], None))
            walk(child)
    merge = root.tag == 'merge'
    root_type = 'android.view.View' if merge else view_class(root)
    root_id = root.get(ANDROID + 'id')
    walk(root)
    lines = ['// Generated by build/tools/android_res.py from res/layout/%s.xml' % layout,
             'package %s;' % package, '',
             'public final class %s implements androidx.viewbinding.ViewBinding {' % name,
             '    private final %s rootView;' % root_type]
    if root_id and not merge:
        lines.append('    public final %s %s;' % (root_type, camel(root_id.split('/')[-1])))
    lines += ['    public final %s %s;' % (t, f) for t, f, _, _ in fields]
    lines += ['', '    private %s(%s rootView) {' % (name, root_type), '        this.rootView = rootView;']
    if root_id and not merge:
        lines.append('        this.%s = rootView;' % camel(root_id.split('/')[-1]))
    for t, f, i, included in fields:
        if included:
            lines.append('        this.%s = %s.bind(rootView.findViewById(%s.R.id.%s));' % (f, t, r_package, i))
        else:
            lines.append('        this.%s = rootView.findViewById(%s.R.id.%s);' % (f, r_package, i))
    lines += ['    }', '',
              '    @Override', '    public %s getRoot() {' % root_type, '        return rootView;', '    }', '']
    if merge:
        lines += ['    public static %s inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent) {' % name,
                  '        inflater.inflate(%s.R.layout.%s, parent);' % (r_package, layout),
                  '        return bind(parent);', '    }', '']
    else:
        lines += ['    public static %s inflate(android.view.LayoutInflater inflater) {' % name,
                  '        return inflate(inflater, null, false);', '    }', '',
                  '    public static %s inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent, boolean attachToParent) {' % name,
                  '        android.view.View root = inflater.inflate(%s.R.layout.%s, parent, false);' % (r_package, layout),
                  '        if (attachToParent) parent.addView(root);',
                  '        return bind(root);', '    }', '']
    lines += ['    public static %s bind(android.view.View rootView) {' % name,
              '        if (rootView == null) throw new NullPointerException("rootView");',
              '        return new %s((%s) rootView);' % (name, root_type), '    }', '}', '']
    return '\n'.join(lines)


def write_bindings(root, target, r_package):
    layout_dir = os.path.join(root, 'src/main/res/layout')
    layouts = {f[:-4] for f in os.listdir(layout_dir) if f.endswith('.xml')} if os.path.isdir(layout_dir) else set()
    by_name = {binding_name(layout): layout for layout in layouts}
    wanted = set()
    for folder, _, files in os.walk(os.path.join(root, 'src/main/java')):
        for file in files:
            if file.endswith('.kt'):
                text = open(os.path.join(folder, file), encoding='utf-8').read()
                wanted.update(re.findall(r'\b((?:\w+\.)*databinding)\.(\w+Binding)\b', text))
    out = os.path.join(target, 'generated-sources/android')
    shutil.rmtree(out, ignore_errors=True)
    os.makedirs(out)
    pending = sorted(wanted)
    done = set()
    while pending:
        package, name = pending.pop()
        if (package, name) in done or name not in by_name:
            continue
        done.add((package, name))
        layout = by_name[name]
        tree = ET.parse(os.path.join(layout_dir, layout + '.xml'))
        for include in tree.getroot().iter('include'):
            pending.append((package, binding_name(include.get('layout').split('/')[-1])))
        folder = os.path.join(out, package.replace('.', '/'))
        os.makedirs(folder, exist_ok=True)
        with open(os.path.join(folder, name + '.java'), 'w') as f:
            f.write(binding_source(package, r_package, layout, tree.getroot(), layouts))


def main(root, lib_res, target, r_packages):
    package = run_aapt(root, lib_res, target, r_packages)
    write_bindings(root, target, package)


if __name__ == '__main__':
    main(*sys.argv[1:5])
