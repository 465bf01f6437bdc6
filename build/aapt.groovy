// Maven puts no AAR on a class path: this unpacks each AAR dependency, points the artifact at its
// classes.jar (so compiler and surefire see it in its own scope), then has Debian's aapt compile
// the app's resources with the libraries' into R classes and a resource package for Robolectric.
import org.apache.maven.artifact.handler.DefaultArtifactHandler

import javax.xml.parsers.DocumentBuilderFactory
import java.util.zip.ZipFile

def target = new File(project.build.directory)
def main = new File(project.basedir, 'src/main')
def libraryRes = []
def libraryPackages = []

project.artifacts.findAll { it.type == 'aar' }.each { aar ->
    def dir = new File(target, "aars/${aar.groupId}-${aar.artifactId}-${aar.version}")
    if (!dir.exists()) {
        def zip = new ZipFile(aar.file)
        zip.entries().findAll { !it.directory }.each { entry ->
            def out = new File(dir, entry.name)
            out.parentFile.mkdirs()
            out.withOutputStream { it << zip.getInputStream(entry) }
        }
        zip.close()
    }
    def handler = new DefaultArtifactHandler('aar')
    handler.addedToClasspath = true
    aar.artifactHandler = handler
    aar.file = new File(dir, 'classes.jar')
    def res = new File(dir, 'res')
    if (res.directory) {
        libraryRes << res
        def manifest = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(dir, 'AndroidManifest.xml'))
        libraryPackages << manifest.documentElement.getAttribute('package')
    }
}

def gen = new File(target, 'generated-sources/r')
gen.mkdirs()
def apk = new File(target, 'resources.ap_')
def command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
               '-M', new File(main, 'AndroidManifest.xml').path,
               '-I', project.properties['framework.res'],
               '-S', new File(main, 'res').path]
libraryRes.each { command += ['-S', it.path] }
if (new File(main, 'assets').directory) command += ['-A', new File(main, 'assets').path]
command += ['--extra-packages', libraryPackages.unique().join(':'), '-J', gen.path, '-F', apk.path]
def process = command.execute()
def output = new StringBuilder()
process.consumeProcessOutput(output, output)
if (process.waitFor() != 0) throw new IllegalStateException("aapt failed:\n" + output)

// Robolectric reads these keys from the test class path.
def config = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_merged_manifest=${new File(main, 'AndroidManifest.xml').absolutePath}\n" +
        "android_resource_apk=${apk.absolutePath}\n" +
        "android_custom_package=com.SoltaNia.BeautyCameraPhotoEditor\n"
