#!/usr/bin/env bash
# Unpacks the .aar libraries, runs Debian's aapt over the app's and the libraries' resources,
# writes the R classes and Robolectric's test_config.properties. Run by Maven (generate-sources).
set -euo pipefail
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aapt-ids/values $T/merged-assets
python3 - <<'PY'
import glob, os, re, subprocess, zipfile
T = "target"
res_dirs, ids, test_dirs = [], set(), set()
for kind, dest in (("aars", T + "/classes"), ("aars-test", T + "/test-classes")):
    for aar in sorted(glob.glob(f"{T}/{kind}/*.aar")):
        out = f"{T}/unpacked/{os.path.basename(aar)[:-4]}"
        if kind == "aars-test":
            test_dirs.add(out)
        if not os.path.isdir(out):
            zipfile.ZipFile(aar).extractall(out)
            for jar in [out + "/classes.jar"] + glob.glob(out + "/libs/*.jar"):
                if os.path.isfile(jar):
                    with zipfile.ZipFile(jar) as z:
                        z.extractall(dest, [n for n in z.namelist() if not n.startswith("META-INF/")])
            for f in glob.glob(out + "/res/**/*.xml", recursive=True):
                s = open(f, encoding="utf-8").read()
                s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
                s = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', s)
                s = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', s)
                open(f, "w", encoding="utf-8").write(s)
        if kind == "aars" and os.path.isdir(out + "/res"):
            res_dirs.append(out + "/res")
            for f in glob.glob(out + "/res/**/*.xml", recursive=True):
                ids.update(re.findall(r'"@id/([A-Za-z0-9_.]+)"', open(f, encoding="utf-8").read()))
        if kind == "aars" and os.path.isdir(out + "/assets"):
            subprocess.run(["cp", "-r", out + "/assets/.", T + "/merged-assets"], check=True)
if os.path.isdir("src/main/assets"):
    subprocess.run(["cp", "-r", "src/main/assets/.", T + "/merged-assets"], check=True)
with open(T + "/aapt-ids/values/ids.xml", "w") as f:
    f.write("<resources>\n" + "".join(f'<item type="id" name="{i}"/>\n' for i in sorted(ids)) + "</resources>\n")
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
       "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"]
for d in res_dirs + [T + "/aapt-ids"]:
    cmd += ["-S", d]
cmd += ["-A", T + "/merged-assets", "-I", "/usr/share/android-framework-res/framework-res.apk",
        "-J", T + "/generated-sources/r", "--output-text-symbols", T, "-F", T + "/resources.ap_"]
subprocess.run(cmd, check=True)
# Each library's own R class, with only its symbols and the merged table's values.
values = {}
for line in open(T + "/R.txt"):
    p = line.split(None, 3)
    values[(p[1], p[2])] = p[3].strip()
for rtxt in glob.glob(T + "/unpacked/*/R.txt"):
    base = os.path.dirname(rtxt)
    if base in test_dirs or os.path.getsize(rtxt) == 0:
        continue
    pkg = re.search(r'package="([^"]+)"', open(base + "/AndroidManifest.xml").read()).group(1)
    if pkg == "uk.co.teldera.parismetro":
        continue
    types = {}
    for line in open(rtxt):
        p = line.split(None, 3)
        if len(p) < 4:
            continue
        v = values.get((p[1], p[2]), "{}" if p[0] == "int[]" else "0")
        types.setdefault(p[1], []).append(f"public static {p[0]} {p[2]} = {v};")
    d = T + "/generated-sources/r/" + pkg.replace(".", "/")
    os.makedirs(d, exist_ok=True)
    with open(d + "/R.java", "w") as f:
        f.write(f"package {pkg};\npublic final class R {{\n")
        for t, lines in types.items():
            f.write(f"public static final class {t} {{\n" + "\n".join(lines) + "\n}\n")
        f.write("}\n")
root = os.path.abspath(".")
with open(T + "/test-classes/com/android/tools/test_config.properties", "w") as f:
    f.write(f"android_merged_manifest={root}/src/main/AndroidManifest.xml\n"
            f"android_resource_apk={root}/{T}/resources.ap_\n"
            "android_custom_package=uk.co.teldera.parismetro\n")
PY
