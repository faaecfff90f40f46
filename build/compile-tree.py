#!/usr/bin/env python3
"""Compiles the tree outside Maven and lists its errors file by file.

    python3 build/compile-tree.py [--out DIR] [PATH_PREFIX ...]   # the whole tree, left-out files included
    python3 build/compile-tree.py --update-left-out                # rewrites build/left-out.txt

The first form makes R from src/main/res, runs the Kotlin compiler on the .kt files (with the Java sources beside
them; a .kt file with errors is reported and set aside so that the others still compile), then javac on all .java
files with a high -Xmaxerrs, and prints each error and a count per file; with path prefixes (relative to
src/main/java) it prints only the errors of the files under them. --out keeps the output apart, so that several
people can compile at once. The second form repeats the compile, leaving out each file with an error, until what
is left compiles; those files make the new list that build/prepare.sh leaves out of the Maven build.
"""
import fcntl, os, re, subprocess, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(ROOT)
SRC = "src/main/java"
STUBS = "stubs/java"  # stand-ins for outside code (README), always compiled
SHARED = "target/compile-tree-classpath"
KOTLIN_JARS = ("kotlin-compiler-embeddable,kotlin-stdlib,kotlin-script-runtime,kotlin-reflect,kotlin-daemon-embeddable,"
               "kotlinx-coroutines-core-jvm,annotations")


def mvn(*args):
    subprocess.run(["mvn", "-q", "-B", *args], check=True)


def classpaths():
    """The class paths (made once, under a lock, again when pom.xml changes)."""
    os.makedirs(SHARED, exist_ok=True)
    with open(f"{SHARED}/.lock", "w") as lock:
        fcntl.flock(lock, fcntl.LOCK_EX)
        stamp = f"{SHARED}/kotlinc.txt"
        if not os.path.exists(stamp) or os.path.getmtime(stamp) < os.path.getmtime("pom.xml"):
            mvn("generate-sources", "dependency:build-classpath", f"-Dmdep.outputFile={SHARED}/classpath.txt")
            mvn("-Pkotlin-compiler", "dependency:build-classpath", f"-Dmdep.outputFile={stamp}",
                f"-DincludeArtifactIds={KOTLIN_JARS}")
    cp = open(f"{SHARED}/classpath.txt").read().strip() + ":target/aar-classes"
    return cp, open(f"{SHARED}/kotlinc.txt").read().strip()


def sources(ext):
    found = []
    for base, _, files in os.walk(SRC):
        found += [os.path.relpath(os.path.join(base, f), SRC) for f in files if f.endswith(ext)]
    return sorted(found)


ERROR = re.compile(r"^(?:e: )?(?:file://)?(?P<path>[^\s:]+\.(?:java|kt)):(?P<line>\d+)(?::\d+)?:? (?P<msg>.*)")


def errors_by_file(text):
    """Each error with the lines that javac prints below it (source line, caret, symbol, location)."""
    errors, last = {}, None
    for line in text.splitlines():
        m = ERROR.match(line)
        if m:
            last = None
            if m.group("msg").startswith("error") or line.startswith("e: "):
                path = os.path.relpath(os.path.abspath(m.group("path")), os.path.abspath(SRC))
                if not path.startswith(".."):
                    last = [line]
                    errors.setdefault(path, []).append(last)
        elif last is not None and line.startswith(" ") and "^" not in line:
            last.append(line)
    return errors


class Tree:
    def __init__(self, out):
        self.out = out
        self.cp, self.kotlinc_cp = classpaths()
        subprocess.run(["bash", "build/prepare.sh", "r-only", f"{out}/r"], check=True)

    def compile_kotlin(self, kt, java):
        """Kotlin first, with the included Java files as its Java sources (linked into a folder of their own)."""
        stage = f"{self.out}/java-view"
        subprocess.run(["rm", "-rf", stage, f"{self.out}/kotlin"])
        for f in java:
            os.makedirs(os.path.dirname(f"{stage}/{f}"), exist_ok=True)
            os.link(f"{SRC}/{f}", f"{stage}/{f}")
        if not kt:
            return "", {}
        cmd = ["java", "-Xmx3g", "-cp", self.kotlinc_cp, "org.jetbrains.kotlin.cli.jvm.K2JVMCompiler", "-no-stdlib",
               "-no-reflect", "-jvm-target", "17", "-nowarn", "-cp", self.cp, "-d", f"{self.out}/kotlin",
               *[f"{SRC}/{f}" for f in kt], stage, f"{self.out}/r", *([STUBS] if os.path.isdir(STUBS) else [])]
        run = subprocess.run(cmd, capture_output=True, text=True)
        text = (run.stdout + run.stderr).replace(os.path.abspath(stage), os.path.abspath(SRC)).replace(stage, SRC)
        return text, errors_by_file(text)

    def kotlin_that_compiles(self, kt, java):
        """Sets aside the .kt files with errors until the rest compile; returns the first errors and those set aside."""
        first_text, first_errors, aside = None, {}, set()
        while True:
            text, errors = self.compile_kotlin(sorted(set(kt) - aside), java)
            if first_text is None:
                first_text, first_errors = text, errors
            if not errors:
                return first_text, first_errors, aside
            aside |= set(errors) & set(kt) or set(kt)

    def compile_java(self, java):
        subprocess.run(["rm", "-rf", f"{self.out}/java"])
        os.makedirs(f"{self.out}/java", exist_ok=True)
        r_files = [os.path.join(b, f) for root in (f"{self.out}/r", STUBS) for b, _, fs in os.walk(root) for f in fs
                   if f.endswith(".java")]
        with open(f"{self.out}/sources.txt", "w") as out:
            out.write("\n".join([f"{SRC}/{f}" for f in java] + r_files))
        cmd = ["javac", "-J-Xmx3g", "-nowarn", "-encoding", "UTF-8", "--release", "17", "-proc:none", "-Xmaxerrs",
               "100000", "-cp", f"{self.cp}:{self.out}/kotlin", "-d", f"{self.out}/java", f"@{self.out}/sources.txt"]
        run = subprocess.run(cmd, capture_output=True, text=True)
        text = run.stdout + run.stderr
        return text, errors_by_file(text)


def whole_tree(out, prefixes):
    tree = Tree(out)
    java = sources(".java")
    kt_text, kt_errors, aside = tree.kotlin_that_compiles(sources(".kt"), java)
    java_text, java_errors = tree.compile_java(java)
    errors = {**kt_errors, **java_errors}
    shown = {p: e for p, e in errors.items() if not prefixes or p.startswith(tuple(prefixes))}
    for path in sorted(shown):
        print("\n".join("\n".join(error) for error in shown[path]))
    if aside:
        print(f"Kotlin files set aside (the Java files that use them see them as missing): {' '.join(sorted(aside))}")
    print(f"files with errors: {len(shown)} (whole tree: {len(errors)})")
    for path, lines in sorted(shown.items(), key=lambda e: -len(e[1])):
        print(f"{len(lines):6d} {path}")


def update_left_out(out):
    tree = Tree(out)
    kt, java = set(sources(".kt")), set(sources(".java"))
    left_out, shown_aside = set(), set()
    while True:
        _, _, aside = tree.kotlin_that_compiles(sorted(kt - left_out), sorted(java - left_out))
        left_out |= aside
        _, errors = tree.compile_java(sorted(java - left_out))
        print(f"left out: {len(left_out)}; javac errors in {len(errors)} more files", file=sys.stderr)
        for path in sorted(aside - shown_aside) + sorted(errors)[:40]:
            print(f"   {path}: {errors[path][0][0] if path in errors else 'Kotlin, set aside'}", file=sys.stderr)
        shown_aside = set(aside)
        if not errors and not aside:
            break
        left_out |= set(errors)
    with open("build/left-out.txt.new", "w") as listing:
        listing.write("# first-commit files that do not compile yet; build/prepare.sh leaves them out of the build.\n")
        listing.write("# Made by: python3 build/compile-tree.py --update-left-out\n")
        listing.write("".join(f + "\n" for f in sorted(left_out)))
    os.replace("build/left-out.txt.new", "build/left-out.txt")
    print(f"{len(left_out)} files left out, {len(kt | java) - len(left_out)} compile")


if __name__ == "__main__":
    args = sys.argv[1:]
    out = "target/compile-tree"
    if "--out" in args:
        i = args.index("--out")
        out = args[i + 1]
        del args[i:i + 2]
    if "--update-left-out" in args:
        update_left_out(out)
    else:
        whole_tree(out, [a for a in args if not a.startswith("--")])
