#!/usr/bin/env python3
"""Android side of the Maven build (generate-sources), run as: build/android.py <target dir>.

- Unpacks each AAR that maven-dependency-plugin copied to target/aar/{main,test}: its classes.jar and
  libs/*.jar into target/classes (test-only AARs into target/test-classes), its res/ to target/aar-x.
- Mends the aapt2-era values of those res/ copies that Debian's aapt v1 rejects.
- Runs aapt over src/main/res and the AARs' res/: R.java of com.galronix.app.sc, the resources apk
  and R.txt; then writes the R classes of the app's packages (the whole table)
  and of each library package (its own symbols, with the final ids).
- Writes Robolectric's test_config.properties for its default (binary) resource mode.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else os.path.join(ROOT, 'target'))
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'com.galronix.app.sc'
# Packages of the app that use the app's R
APP_R_PACKAGES = ['com.galronix.app.lib_ui', 'com.galronix.app.sdk_retrofit', 'com.galronix.lib.charger']
# Packages whose R.java is checked in with src/main/java: no R is generated for them
CHECKED_IN_R = {'androidx.cardview', 'androidx.lifecycle.viewmodel.savedstate', 'com.galronix.lib.ble'}


def unpack(aar, classes_dir, out_dir):
    """Unpacks one AAR; returns the folder it went to."""
    name = os.path.splitext(os.path.basename(aar))[0]
    dest = os.path.join(out_dir, name)
    stamp = os.path.join(dest, '.unpacked')
    if os.path.exists(stamp) and os.path.getmtime(stamp) >= os.path.getmtime(aar) \
            and os.path.isdir(classes_dir) and os.path.exists(os.path.join(classes_dir, '.aar-' + name)):
        return dest
    shutil.rmtree(dest, ignore_errors=True)
    os.makedirs(dest)
    with zipfile.ZipFile(aar) as z:
        z.extractall(dest)
    os.makedirs(classes_dir, exist_ok=True)
    jars = [os.path.join(dest, 'classes.jar')]
    libs = os.path.join(dest, 'libs')
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith('.jar')]
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for member in z.namelist():
                    if member.endswith('.class') or member.endswith('.kotlin_module'):
                        z.extract(member, classes_dir)
    if os.path.isdir(os.path.join(dest, 'res')):
        mend_res(os.path.join(dest, 'res'))
    open(os.path.join(classes_dir, '.aar-' + name), 'w').close()
    open(stamp, 'w').close()
    return dest


ID_TAG = re.compile(r'<id name="([^"]+)"\s*/>')
ANDROID_ATTR_FORMAT = re.compile(r'<attr (?:format="[^"]*" )?(name="android:[^"]+")(?: format="[^"]*")?')


def mend_res(res):
    """aapt v1 reads neither aapt2's short id items, formats on android: attrs, nor forward @id."""
    for folder in os.listdir(res):
        path = os.path.join(res, folder)
        for f in os.listdir(path):
            if not f.endswith('.xml'):
                continue
            file = os.path.join(path, f)
            with open(file, encoding='utf-8') as fh:
                text = fh.read()
            new = text
            if folder.startswith('values'):
                new = ID_TAG.sub(r'<item type="id" name="\1"/>', new)
                new = ANDROID_ATTR_FORMAT.sub(r'<attr \1', new)
            else:
                new = new.replace('"@id/', '"@+id/')
            if new != text:
                with open(file, 'w', encoding='utf-8') as fh:
                    fh.write(new)


def manifest_package(folder):
    with open(os.path.join(folder, 'AndroidManifest.xml'), encoding='utf-8') as fh:
        return re.search(r'package="([^"]+)"', fh.read()).group(1)


def read_symbols(r_txt):
    """R.txt lines: 'int type name value' and 'int[] styleable name { ... }'."""
    symbols = {}
    with open(r_txt, encoding='utf-8') as fh:
        for line in fh:
            parts = line.split(None, 3)
            if len(parts) == 4:
                symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def write_r(package, symbols, gen):
    by_type = {}
    for (rtype, name), (jtype, value) in symbols.items():
        by_type.setdefault(rtype, []).append((name, jtype, value))
    lines = ['package %s;' % package, '', 'public final class R {', '  private R() {}']
    for rtype in sorted(by_type):
        lines.append('  public static final class %s {' % rtype)
        for name, jtype, value in sorted(by_type[rtype]):
            if jtype == 'int[]':
                value = value.strip()
            lines.append('    public static final %s %s = %s;' % (jtype, name, value))
        lines.append('  }')
    lines.append('}')
    folder = os.path.join(gen, *package.split('.'))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, 'R.java'), 'w', encoding='utf-8') as fh:
        fh.write('\n'.join(lines) + '\n')


def main():
    aar_x = os.path.join(TARGET, 'aar-x')
    main_aars = sorted(os.listdir(os.path.join(TARGET, 'aar', 'main')))
    libraries = [unpack(os.path.join(TARGET, 'aar', 'main', a), os.path.join(TARGET, 'classes'), aar_x)
                 for a in main_aars]
    test_dir = os.path.join(TARGET, 'aar', 'test')
    for a in sorted(os.listdir(test_dir)) if os.path.isdir(test_dir) else []:
        if a not in main_aars:
            unpack(os.path.join(test_dir, a), os.path.join(TARGET, 'test-classes'), os.path.join(TARGET, 'aar-test'))

    gen = os.path.join(TARGET, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    symbols_dir = os.path.join(TARGET, 'r-txt')
    os.makedirs(symbols_dir, exist_ok=True)
    apk = os.path.join(TARGET, 'resources.ap_')
    manifest = os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml')
    res_dirs = [os.path.join(ROOT, 'src', 'main', 'res')]
    res_dirs += [os.path.join(l, 'res') for l in libraries if os.path.isdir(os.path.join(l, 'res'))]
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest, '-I', FRAMEWORK, '-J', gen, '-F', apk, '--output-text-symbols', symbols_dir]
    assets = os.path.join(ROOT, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    for r in res_dirs:
        cmd += ['-S', r]
    subprocess.run(cmd, check=True)

    final = read_symbols(os.path.join(symbols_dir, 'R.txt'))
    # aapt's own R.java for the app is long-winded: each of the app's packages gets the plain form
    for package in [APP_PACKAGE] + APP_R_PACKAGES:
        write_r(package, final, gen)
    done = {APP_PACKAGE} | set(APP_R_PACKAGES) | CHECKED_IN_R
    for lib in libraries:
        package = manifest_package(lib)
        r_txt = os.path.join(lib, 'R.txt')
        if package in done or not os.path.exists(r_txt):
            continue
        done.add(package)
        own = read_symbols(r_txt)
        write_r(package, {k: v for k, v in final.items() if k in own}, gen)

    config = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w', encoding='utf-8') as fh:
        fh.write('android_merged_manifest=%s\n' % manifest)
        fh.write('android_merged_resources=%s\n' % os.path.join(ROOT, 'src', 'main', 'res'))
        fh.write('android_merged_assets=%s\n' % assets)
        fh.write('android_resource_apk=%s\n' % apk)
        fh.write('android_custom_package=%s\n' % APP_PACKAGE)


if __name__ == '__main__':
    main()
