#!/usr/bin/env python3
"""Android steps of the Maven build (run by exec-maven-plugin at generate-sources).

1. Links every file of src/main/java into target/build-src, but for the files and folders the README
   leaves out of the build (its list under "Left out of the build").
2. Unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes go to
   target/classes (test-only AARs to target/test-classes), their res/ is rewritten for aapt v1.
3. Runs Debian's aapt (v1) over the app's res and the AARs' res: R.java for the app package into
   target/generated-sources/r and the resource package target/resources.ap_ that Robolectric reads.
   Each AAR package gets a small R whose type classes extend the app's.
Usage: prepare.py <app package> [<build folder> [all|none]]
"""
import glob, os, re, shutil, subprocess, sys, zipfile

PKG = sys.argv[1]
T = sys.argv[2] if len(sys.argv) > 2 else "target"
SOURCES = sys.argv[3] if len(sys.argv) > 3 else "all"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def newest(paths):
    m = 0
    for p in paths:
        if os.path.isfile(p):
            m = max(m, os.path.getmtime(p))
        for root, _, files in os.walk(p):
            for f in files:
                m = max(m, os.path.getmtime(os.path.join(root, f)))
    return m


def link_sources():
    left_out = re.findall(r"^- `(src/main/java/[^`]*)`", open("README.md").read(), re.M) if os.path.exists("README.md") else []
    if os.environ.get("KOBI_EXCLUDE"):
        left_out += open(os.environ["KOBI_EXCLUDE"]).read().split()
    out = os.path.join(T, "build-src")
    shutil.rmtree(out, ignore_errors=True)
    for root, _, files in os.walk("src/main/java"):
        for f in files:
            path = os.path.join(root, f)
            if SOURCES == "none" or any(path == x or (x.endswith("/") and path.startswith(x)) for x in left_out):
                continue
            dest = os.path.join(out, os.path.relpath(path, "src/main/java"))
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            os.symlink(os.path.abspath(path), dest)


def aar_list():
    main = {os.path.basename(p): p for p in glob.glob(f"{T}/aars/main/*.aar")}
    test = {os.path.basename(p): p for p in glob.glob(f"{T}/aars/test/*.aar") if os.path.basename(p) not in main}
    return main, test


def unpack_aars(main, test):
    stamp = f"{T}/aar/.stamp"
    names = "\n".join(sorted(main) + sorted(test))
    if os.path.exists(stamp) and open(stamp).read() == names and os.path.isdir(f"{T}/classes/androidx"):
        return
    shutil.rmtree(f"{T}/aar", ignore_errors=True)
    for group, dest in ((main, f"{T}/classes"), (test, f"{T}/test-classes")):
        for name, path in sorted(group.items()):
            d = f"{T}/aar/{name[:-4]}"
            with zipfile.ZipFile(path) as z:
                z.extractall(d)
            jars = [f"{d}/classes.jar"] + glob.glob(f"{d}/libs/*.jar")
            for jar in jars:
                if not os.path.exists(jar):
                    continue
                with zipfile.ZipFile(jar) as z:
                    for member in z.namelist():
                        if member.endswith("/") or member == "META-INF/MANIFEST.MF":
                            continue
                        z.extract(member, dest)
    open(stamp, "w").write(names)


def rewrite_res(src, dst, macros):
    """Copies an AAR's res/ to dst in the form aapt v1 reads."""
    for folder in os.listdir(src):
        m = re.search(r"-v(\d+)$", folder)
        if m and int(m.group(1)) >= 30:
            continue
        for f in os.listdir(os.path.join(src, folder)):
            s, d = os.path.join(src, folder, f), os.path.join(dst, folder, f)
            os.makedirs(os.path.dirname(d), exist_ok=True)
            if not f.endswith(".xml"):
                shutil.copy(s, d)
                continue
            t = open(s, encoding="utf-8").read()
            t = re.sub(r"<id name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', t)
            t = re.sub(r"<id name=\"([^\"]+)\"\s*>\s*</id>", r'<item type="id" name="\1"/>', t)
            t = re.sub(r"<attr name=\"android:lStar\"\s*/>", '<attr name="android_lStar" format="float"/>', t)
            t = re.sub(r"(<attr name=\"android:[^\"]+\")\s+format=\"[^\"]*\"", r"\1", t)
            t = re.sub(r"<attr format=\"[^\"]*\"\s+(name=\"android:[^\"]+\")", r"<attr \1", t)
            t = re.sub(r"<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", r'<item type="dimen" name="\1">\2</item>', t)
            t = re.sub(r"<macro name=\"[^\"]+\">[^<]*</macro>\s*", "", t)
            t = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros.get(m.group(1), m.group(0)), t)
            open(d, "w", encoding="utf-8").write(t)


def ids_of(dirs):
    ids = set()
    for d in dirs:
        for f in glob.glob(f"{d}/**/*.xml", recursive=True):
            ids.update(re.findall(r"@\+id/([A-Za-z0-9_.]+)", open(f, encoding="utf-8").read()))
    return ids


def package_of(manifest):
    return re.search(r"package=\"([^\"]+)\"", open(manifest, encoding="utf-8").read()).group(1)


def run_aapt(main):
    out_r = f"{T}/generated-sources/r"
    apk = f"{T}/resources.ap_"
    inputs = ["src/main/res", "src/main/AndroidManifest.xml", "src/main/assets", f"{T}/aar/.stamp", "build/prepare.py"]
    if os.path.exists(apk) and os.path.getmtime(apk) >= newest(inputs) and os.path.isdir(out_r):
        return
    libs, macros, packages = [], {}, set()
    for name in sorted(main):
        d = f"{T}/aar/{name[:-4]}"
        for f in glob.glob(f"{d}/res/values*/*.xml"):
            for k, v in re.findall(r"<macro name=\"([^\"]+)\">([^<]*)</macro>", open(f, encoding="utf-8").read()):
                macros[k] = v
        if os.path.exists(f"{d}/AndroidManifest.xml"):
            packages.add(package_of(f"{d}/AndroidManifest.xml"))
    shutil.rmtree(f"{T}/lib-res", ignore_errors=True)
    for name in sorted(main):
        d = f"{T}/aar/{name[:-4]}/res"
        # The old support library's resources repeat AndroidX core's names, which clash in one aapt
        # run; its R reads AndroidX's, which the app's R holds.
        if name.startswith("com.android.support."):
            continue
        if os.path.isdir(d) and os.listdir(d):
            dst = f"{T}/lib-res/{name[:-4]}"
            rewrite_res(d, dst, macros)
            libs.append(dst)
    ids_dir = f"{T}/ids/values"
    os.makedirs(ids_dir, exist_ok=True)
    with open(f"{ids_dir}/ids.xml", "w") as f:
        f.write("<resources>\n")
        for i in sorted(ids_of(["src/main/res"] + libs)):
            f.write(f'  <item type="id" name="{i}"/>\n')
        f.write("</resources>\n")
    assets = f"{T}/merged-assets"
    shutil.rmtree(assets, ignore_errors=True)
    os.makedirs(assets)
    for a in sorted(glob.glob(f"{T}/aar/*/assets")) + ["src/main/assets"]:
        if os.path.isdir(a):
            shutil.copytree(a, assets, dirs_exist_ok=True)
    shutil.rmtree(out_r, ignore_errors=True)
    os.makedirs(out_r)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", "src/main/AndroidManifest.xml",
           "-I", FRAMEWORK, "-S", "src/main/res", "-S", f"{T}/ids"]
    for lib in libs:
        cmd += ["-S", lib]
    cmd += ["-A", assets, "-J", out_r, "-F", apk]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit(r.returncode)
    rjava = f"{out_r}/{PKG.replace('.', '/')}/R.java"
    text = open(rjava).read().replace("public static final class", "public static class")
    open(rjava, "w").write(text)
    types = re.findall(r"public static class (\w+) \{", text)
    for p in sorted(packages - {PKG}):
        d = f"{out_r}/{p.replace('.', '/')}"
        os.makedirs(d, exist_ok=True)
        with open(f"{d}/R.java", "w") as f:
            f.write(f"package {p};\n\npublic final class R {{\n")
            for t in types:
                f.write(f"    public static final class {t} extends {PKG}.R.{t} {{}}\n")
            f.write("}\n")


def main():
    link_sources()
    m, t = aar_list()
    unpack_aars(m, t)
    run_aapt(m)


if __name__ == "__main__":
    main()
