/*
 * Lets the launcher console send text to a messaging contact in another app. Saved contacts are
 * loaded from the database at start, and new ones arrive through EventBus events. Each contact
 * becomes a searchable pipe whose executable has the form "name@package". A search also yields a
 * free-form "@body" pipe for names not yet saved. Running a pipe starts the target app's share
 * activity, then asks the accessibility service to pick the contact. The pipe registers with
 * EventBus in onCreate and unregisters in onDestroy.
 */
package indi.shinado.piping.pipes.impl.contacts;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.activeandroid.query.Select;
import com.talsavia.core.R;
import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.entity.SearchableName;
import com.ss.aris.open.pipes.impl.ShareIntent;
import com.ss.aris.open.pipes.search.SearchablePipe;
import com.ss.aris.open.pipes.search.translator.AbsTranslator;

import indi.shinado.piping.addons.accessibility.ArisAccessibilityService;
import indi.shinado.piping.addons.accessibility.ShareAppDialog;

import java.util.List;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ArisContactPipe extends SearchablePipe{

    public ArisContactPipe(int id) {
        super(id);
    }

    /**
     * Builds the base pipe used for lookups by value and for ad-hoc searches. Its syntax is a
     * double quote, and it has an empty display name.
     */
    private Pipe createTemplatePipe(){
        Pipe pipe = new Pipe(id);
        pipe.setBasePipe(this);
        pipe.setDisplayName("");

        SearchableName name = new SearchableName();
        name.setSyntax("\"");
        pipe.setSearchableName(name);

        return pipe;
    }

    /**
     * The executable joins the contact name and package with "@", which acceptInput splits again.
     */
    private Pipe createContactPipe(ArisContact item, SearchableName name){
        return new Pipe(id, item.name, name, item.name + "@" + item.packageName);
    }

    @Override
    public void acceptInput(Pipe pipe, String input, Pipe.PreviousPipes previousPipes, OutputCallback callback) {
        // Both branches need the accessibility service to select the contact. Without it, only an
        // error message is output.
        if(ArisAccessibilityService.getInstance() != null){
            String executable = pipe.getExecutable();
            // Executables without "@" produce no output at all.
            if(executable.contains("@")){
                final String[] split = executable.split("@");
                // A non-empty part before "@" is a saved contact, as in "Bob@pkg". An ad-hoc
                // "@Bob" splits into "" and "Bob", so it skips this block.
                if(!split[0].isEmpty()){
                    //send to contact directly
                    final String contact = split[0];
                    final String packageName = split[1];
                    PackageManager pm = getContext().getPackageManager();
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");

                    // Only apps that accept a plain-text ACTION_SEND are candidates. This makes
                    // sure the saved package can still receive shares.
                    List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent,
                            PackageManager.MATCH_DEFAULT_ONLY);

                    for(ResolveInfo info : resolveInfos){
                        if(packageName.equals(info.activityInfo.packageName)){
                            shareToApp(input, previousPipes, packageName, contact, info.activityInfo.name);
                            return;
                        }
                    }

                    callback.onOutput(packageName + " not found");
                    return;
                }

                // When the app is unknown, the user picks one from a dialog, and the share goes
                // there.
                final String contact = split[1];
                ShareAppDialog.show(getContext(), context.getString(R.string.where_to_find, contact), new ShareAppDialog.OnAppSelectListener() {
                    @Override
                    public void onAppSelected(ResolveInfo info) {
                        shareToApp(input, previousPipes, info.activityInfo.packageName, contact, info.activityInfo.name);
                    }
                });
            }
        }else{
            callback.onOutput(context.getString(R.string.accessibility_not_started));
        }
    }

    /**
     * Starts the chosen share activity with the input, then passes the contact to the
     * accessibility service for selection.
     */
    private void shareToApp(String input, Pipe.PreviousPipes previousPipes, String packageName, String contact, String activityName){
        Intent intent = new Intent(Intent.ACTION_SEND);

        ShareIntent shareIntent = null;
        try {
            shareIntent = ShareIntent.from(input);
            // Input that parses as a share intent is reused as is, unless its action is
            // ACTION_VIEW. If the action is ACTION_VIEW or parsing throws, a plain-text send is
            // used instead.
            if(Intent.ACTION_VIEW.equals(shareIntent.getAction())){
                shareIntent = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(shareIntent != null){
            //do not change the intent action
            intent = shareIntent.toIntent();
        }else{
            intent.setType("text/plain");

            // Empty input becomes a single space, so the extra text is never empty.
            if(input.isEmpty()){
                input = " ";
            }

            if(previousPipes != null){
                // When the previous pipe's id is 2, the text before the first comma is treated as
                // a package name and sent as a store link. For example, "com.foo,Foo" shares the
                // link for com.foo.
                if(previousPipes.get().getId() == 2){
                    String sharedPackageName = input.split(",")[0];
                    intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + sharedPackageName);
                }else{
                    intent.putExtra(Intent.EXTRA_TEXT, input);
                }
            }else{
                intent.putExtra(Intent.EXTRA_TEXT, input);
            }
        }

        // The component and package are set explicitly, so no chooser appears and the message goes
        // to that app.
        intent.setComponent(new ComponentName(packageName, activityName));
        intent.setPackage(packageName);

        context.startActivity(intent);
        // The instance is fetched again because the service may have stopped since acceptInput
        // checked it.
        ArisAccessibilityService instance = ArisAccessibilityService.getInstance();
        if(instance != null) instance.selectContact(packageName, contact);
        else getConsole().input(context.getString(R.string.accessibility_not_started));
    }

    @Override
    protected void execute(Pipe pipe) {
        getOutput(pipe, getConsoleCallback());
    }

    @Override
    public Pipe getByValue(String arrangement, String pipeArgs) {
        Pipe pipe = createTemplatePipe();
        pipe.setExecutable(arrangement);
        return pipe;
    }

    @Override
    public void getOutput(Pipe pipe, OutputCallback callback) {
        // Running the pipe without a previous pipe sends empty input, which becomes a single
        // space.
        acceptInput(pipe, "", null, callback);
    }

    @Override
    public void load(AbsTranslator translator, OnItemsLoadedListener listener, int siteVersion) {
        // Every stored contact is added to the search map, and then the listener is told loading
        // is done for this site version.
        List<ArisContact> contacts = new Select().from(ArisContact.class).execute();
        for(ArisContact item : contacts){
            SearchableName name = translator.getName(item.name);
            putItemInMap(createContactPipe(item, name));
        }

        listener.onItemsLoaded(this, siteVersion);
    }

    /**
     * Contacts added later become searchable without reloading.
     */
    @Subscribe
    public void onArisContactAddEvent(OnArisContactAddEvent event){
        putItemInMap(createContactPipe(event.contact, event.searchableName));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected TreeSet<Pipe> search(Instruction instruction) {
        TreeSet<Pipe> pipes = super.search(instruction);
        // Any non-empty query adds an extra pipe that targets the typed name through the
        // app-selection dialog.
        if(!instruction.body.isEmpty()){
            Pipe pipe = createTemplatePipe();
            pipe.setDisplayName("@\"" + instruction.body + "\"");
            pipe.setExecutable("@" + instruction.body);
            pipe.setKeyIndex(1073741823);
            pipes.add(pipe);
        }

        return pipes;
    }
}
