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
- Safe Args: each graph destination with arguments gets `<Class>Args`, each destination with
  actions `<Class>Directions`, and the graph's own (global) actions `<GraphId>Directions` in the
  app's package, as Android's Safe Args plugin makes them.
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


APP = '{http://schemas.android.com/apk/res-auto}'
ARG_TYPES = {'integer': ('int', 'Int', '0'), 'long': ('long', 'Long', '0L'), 'float': ('float', 'Float', '0f'),
             'boolean': ('boolean', 'Boolean', 'false'), 'string': ('String', 'String', 'null')}


def nav_arguments(element):
    """(name, java type, bundle suffix or None, default or None) for each <argument> of element."""
    out = []
    for arg in element.findall('argument'):
        kind = arg.get(APP + 'argType', 'string')
        java, suffix, _ = ARG_TYPES.get(kind, (kind.replace('$', '.'), None, 'null'))
        default = arg.get(ANDROID + 'defaultValue')
        if default is not None:
            if kind == 'string':
                default = 'null' if default == '@null' else '"%s"' % default.replace('"', '\\"')
            elif kind == 'long':
                default = default.rstrip('L') + 'L'
            elif kind == 'float':
                default = default.rstrip('f') + 'f'
            elif kind not in ARG_TYPES:
                default = 'null'
        elif arg.get(APP + 'nullable') == 'true':
            default = 'null'
        out.append((arg.get(ANDROID + 'name'), java, suffix, default))
    return out


def put_line(bundle, name, suffix, value):
    if suffix:
        return '%s.put%s("%s", %s);' % (bundle, suffix, name, value)
    # Through Object, so that a final class (an enum) that isn't Parcelable still compiles.
    return ('if (((Object) %s) instanceof android.os.Parcelable) %s.putParcelable("%s", (android.os.Parcelable) (Object) %s); '
            'else %s.putSerializable("%s", (java.io.Serializable) (Object) %s);' % (value, bundle, name, value, bundle, name, value))


def args_source(package, name, arguments):
    lines = ['// Generated by build/tools/android_res.py from res/navigation', 'package %s;' % package, '',
             'public final class %s implements androidx.navigation.NavArgs {' % name]
    lines += ['    private final %s %s;' % (t, n) for n, t, _, _ in arguments]
    lines += ['', '    public %s(%s) {' % (name, ', '.join('%s %s' % (t, n) for n, t, _, _ in arguments))]
    lines += ['        this.%s = %s;' % (n, n) for n, _, _, _ in arguments] + ['    }', '']
    for n, t, _, _ in arguments:
        lines += ['    public %s get%s() {' % (t, n[:1].upper() + n[1:]), '        return %s;' % n, '    }', '']
    def read(source, getter):
        values = []
        for n, t, _, d in arguments:
            missing = d if d is not None else 'missing("%s")' % n
            values.append('%s.%s("%s") ? (%s) %s : %s' % (source, getter, n, box(t), '%s.get("%s")' % (source, n), missing))
        return values
    lines += ['    public static %s fromBundle(android.os.Bundle bundle) {' % name,
              '        bundle.setClassLoader(%s.class.getClassLoader());' % name,
              '        return new %s(%s);' % (name, ', '.join(read('bundle', 'containsKey'))), '    }', '',
              '    public static %s fromSavedStateHandle(androidx.lifecycle.SavedStateHandle handle) {' % name,
              '        return new %s(%s);' % (name, ', '.join(read('handle', 'contains'))), '    }', '',
              '    public android.os.Bundle toBundle() {', '        android.os.Bundle bundle = new android.os.Bundle();']
    lines += ['        ' + put_line('bundle', n, s, n) for n, _, s, _ in arguments]
    lines += ['        return bundle;', '    }', '',
              '    private static <T> T missing(String name) {',
              '        throw new IllegalArgumentException("Required argument \\"" + name + "\\" is missing");', '    }', '}', '']
    return '\n'.join(lines)


def box(java):
    return {'int': 'Integer', 'long': 'Long', 'float': 'Float', 'boolean': 'Boolean'}.get(java, java)


def directions_source(package, name, r_package, actions):
    lines = ['// Generated by build/tools/android_res.py from res/navigation', 'package %s;' % package, '',
             'public final class %s {' % name, '    private %s() {' % name, '    }', '']
    for action_id, arguments in actions:
        required = [a for a in arguments if a[3] is None]
        lines.append('    public static androidx.navigation.NavDirections %s(%s) {' % (
            camel(action_id), ', '.join('%s %s' % (t, n) for n, t, _, _ in required)))
        lines.append('        android.os.Bundle bundle = new android.os.Bundle();')
        lines += ['        ' + put_line('bundle', n, s, n) for n, _, s, _ in required]
        lines += ['        return new Action(%s.R.id.%s, bundle);' % (r_package, action_id), '    }', '']
    lines += ['    private static final class Action implements androidx.navigation.NavDirections {',
              '        private final int actionId;', '        private final android.os.Bundle arguments;', '',
              '        Action(int actionId, android.os.Bundle arguments) {',
              '            this.actionId = actionId;', '            this.arguments = arguments;', '        }', '',
              '        @Override', '        public int getActionId() {', '            return actionId;', '        }', '',
              '        @Override', '        public android.os.Bundle getArguments() {', '            return arguments;', '        }',
              '    }', '}', '']
    return '\n'.join(lines)


def write_safe_args(root, target, r_package):
    """Writes the Args and Directions classes of every graph under res/navigation."""
    folder = os.path.join(root, 'src/main/res/navigation')
    out = os.path.join(target, 'generated-sources/android')
    if not os.path.isdir(folder):
        return
    destinations, by_id = [], {}

    def walk(element):
        for child in element:
            if child.tag in ('fragment', 'dialog', 'activity', 'navigation'):
                dest_id = (child.get(ANDROID + 'id') or '').split('/')[-1]
                destinations.append((child, dest_id))
                by_id[dest_id] = child
                if child.tag == 'navigation':
                    walk(child)

    graphs = [ET.parse(os.path.join(folder, f)).getroot() for f in sorted(os.listdir(folder)) if f.endswith('.xml')]
    for graph in graphs:
        walk(graph)

    def actions_of(element):
        actions = []
        for action in element.findall('action'):
            target_id = (action.get(APP + 'destination') or '').split('/')[-1]
            arguments = {a[0]: a for a in nav_arguments(by_id[target_id])} if target_id in by_id else {}
            arguments.update({a[0]: a for a in nav_arguments(action)})
            actions.append((action.get(ANDROID + 'id').split('/')[-1], list(arguments.values())))
        return actions

    def write(package, name, text):
        path = os.path.join(out, package.replace('.', '/'))
        os.makedirs(path, exist_ok=True)
        with open(os.path.join(path, name + '.java'), 'w') as f:
            f.write(text)

    for graph in graphs:
        actions = actions_of(graph)
        if actions:
            graph_name = camel(graph.get(ANDROID + 'id').split('/')[-1])
            name = graph_name[:1].upper() + graph_name[1:] + 'Directions'
            write(r_package, name, directions_source(r_package, name, r_package, actions))
    for element, _ in destinations:
        cls = element.get(ANDROID + 'name')
        if not cls or element.tag == 'activity':
            continue
        package, simple = cls.rsplit('.', 1)
        arguments = nav_arguments(element)
        if arguments:
            write(package, simple + 'Args', args_source(package, simple + 'Args', arguments))
        actions = actions_of(element)
        if actions:
            write(package, simple + 'Directions', directions_source(package, simple + 'Directions', r_package, actions))


def main(root, lib_res, target, r_packages):
    package = run_aapt(root, lib_res, target, r_packages)
    write_bindings(root, target, package)
    write_safe_args(root, target, package)


if __name__ == '__main__':
    main(*sys.argv[1:5])
