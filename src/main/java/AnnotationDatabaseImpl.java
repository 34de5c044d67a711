/*
 * Fills collections that the caller passes in with fixed injection metadata, all written as plain
 * strings of class names, field names and constructor signatures. Injected fields are grouped
 * under two annotation names, com.google.inject.Inject and roboguice.inject.InjectView, and
 * injected constructors under Inject only. A separate set names each class that has any of these
 * injection points, and another lists the bindable types. The fill methods share no state and can
 * run in any order, but their data must agree: the class set is exactly the union of the class
 * keys written by the field and constructor methods.
 */
import com.google.inject.AnnotationDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import roboguice.fragment.FragmentUtil;

/**
 * All data lives in method bodies and nothing is kept in fields, so each call writes the same
 * entries again into whatever collections it is given.
 */
public class AnnotationDatabaseImpl extends AnnotationDatabase {

	/**
	 * Builds a two-level map: annotation name, then declaring class name, then the set of field
	 * names carrying that annotation. For example, after the call,
	 * map.get("roboguice.inject.InjectView") holds, under the ErrorDialog class name, the set
	 * {infoText, titleText, buttonOk}. Passing a null map throws NullPointerException on the first
	 * get.
	 */
	@Override
    public void fillAnnotationClassesAndFieldsNames(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToFieldSet){
        // The string is the fully qualified annotation name and serves as the outer map key; it
        // must match the key the reader looks up exactly.
        String annotationClassName = "com.google.inject.Inject";
        Map<String, Set<String>> mapClassWithInjectionNameToFieldSet = mapAnnotationToMapClassWithInjectionNameToFieldSet.get(annotationClassName);
        // Get-or-create: if the caller already holds an inner map for this annotation, it is
        // reused rather than replaced, so entries for other classes already in it survive.
        if(null == mapClassWithInjectionNameToFieldSet){
            mapClassWithInjectionNameToFieldSet = new HashMap<String, Set<String>>();
            mapAnnotationToMapClassWithInjectionNameToFieldSet.put(annotationClassName, mapClassWithInjectionNameToFieldSet);
        }

        // A fresh HashSet is made for every class because put stores the set itself. Clearing and
        // reusing one set would change the entries already stored for earlier classes.
        Set<String> fieldNames = new HashSet<String>();
        fieldNames.add("dialogManager");
        fieldNames.add("retroManager");
        fieldNames.add("userManager");
        // put replaces any set already stored under this class name, so a caller-supplied entry
        // for the same class is overwritten, not merged.
        mapClassWithInjectionNameToFieldSet.put("com.bribelix.activities.ProfileActivity", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("gameManager");
        fieldNames.add("userManager");
        mapClassWithInjectionNameToFieldSet.put("com.bribelix.managers.LogManagerImpl", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("dialogManager");
        fieldNames.add("retroManager");
        fieldNames.add("trackerManager");
        fieldNames.add("soundManager");
        fieldNames.add("userManager");
        // GameManagerImpl has both injected fields here and an injected constructor in
        // fillAnnotationClassesAndConstructors, so a change to either must keep the other in mind.
        mapClassWithInjectionNameToFieldSet.put("com.bribelix.managers.GameManagerImpl", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("retroManager");
        fieldNames.add("gameManager");
        fieldNames.add("logManager");
        mapClassWithInjectionNameToFieldSet.put("com.bribelix.gcm.GameService", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("playServiceManager");
        // HomeActivity is also keyed in the InjectView map below. The two annotation maps are
        // independent, so this one-name set does not limit or merge with that ten-name set.
        mapClassWithInjectionNameToFieldSet.put("com.bribelix.activities.HomeActivity", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("retroManager");
        fieldNames.add("gameManager");
        mapClassWithInjectionNameToFieldSet.put("com.bribelix.dialogs.NotificationDialog", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("dialogManager");
        fieldNames.add("retroManager");
        fieldNames.add("trackerManager");
        fieldNames.add("gameManager");
        fieldNames.add("preferenceManager");
        fieldNames.add("soundManager");
        fieldNames.add("userManager");
        // With seven names this is the largest Inject field set. All seven strings are distinct,
        // so the set keeps all of them.
        mapClassWithInjectionNameToFieldSet.put("com.bribelix.activities.ToolBarActivity", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("retroManager");
        fieldNames.add("gameManager");
        mapClassWithInjectionNameToFieldSet.put("com.bribelix.dialogs.GameRetryDialog", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("trackerManager");
        fieldNames.add("userManager");
        mapClassWithInjectionNameToFieldSet.put("com.bribelix.fragments.BadgeDialogFragment", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("trackerManager");
        fieldNames.add("gameManager");
        fieldNames.add("preferenceManager");
        fieldNames.add("soundManager");
        fieldNames.add("logManager");
        fieldNames.add("lifeCycleManager");
        mapClassWithInjectionNameToFieldSet.put("com.bribelix.gcm.GcmIntentService", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("retroManager");
        fieldNames.add("gameManager");
        mapClassWithInjectionNameToFieldSet.put("com.bribelix.dialogs.OpponentLeftDuelDialog", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("retroManager");
        fieldNames.add("gameManager");
        mapClassWithInjectionNameToFieldSet.put("com.bribelix.dialogs.AbortDuelDialog", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("resources");
        fieldNames.add("prefs");
        // The names here, resources and prefs, differ from the Manager-style names used elsewhere;
        // the strings must match the declared field names exactly.
        mapClassWithInjectionNameToFieldSet.put("com.bribelix.managers.PreferenceManagerImpl", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("dialogManager");
        fieldNames.add("retroManager");
        fieldNames.add("soundManager");
        mapClassWithInjectionNameToFieldSet.put("com.bribelix.fragments.LeaderBoardFragment", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("logManager");
        fieldNames.add("lifeCycleManager");
        // AnimationActivity has only Inject fields and no InjectView entry, yet it still has to
        // appear in the injection-point class set.
        mapClassWithInjectionNameToFieldSet.put("com.bribelix.activities.AnimationActivity", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("userManager");
        mapClassWithInjectionNameToFieldSet.put("com.bribelix.dialogs.ErrorDialog", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("timerManager");
        mapClassWithInjectionNameToFieldSet.put("com.bribelix.activities.GameTimerActivity", fieldNames);

        // The local variable is reused for the second annotation, so the lines below all refer to
        // the InjectView key.
        annotationClassName = "roboguice.inject.InjectView";
        // A second map variable keeps the Inject map untouched; the same get-or-create step keeps
        // any InjectView entries the caller already had.
        Map<String, Set<String>> mapClassWithInjectViewNameToFieldSet = mapAnnotationToMapClassWithInjectionNameToFieldSet.get(annotationClassName);
        if(null == mapClassWithInjectViewNameToFieldSet){
            mapClassWithInjectViewNameToFieldSet = new HashMap<String, Set<String>>();
            mapAnnotationToMapClassWithInjectionNameToFieldSet.put(annotationClassName, mapClassWithInjectViewNameToFieldSet);
        }

        fieldNames = new HashSet<String>();
        fieldNames.add("buttonReturn");
        fieldNames.add("reasonText");
        fieldNames.add("titleText");
        fieldNames.add("progressBar");
        fieldNames.add("contentText");
        fieldNames.add("duelScoreText");
        fieldNames.add("adsBannerView");
        fieldNames.add("buttonNewGame");
        fieldNames.add("earnedKeysLayout");
        fieldNames.add("buttonShare");
        // Ten field names for one class. Order does not matter, but each name must be spelled
        // exactly as the field is declared, because these are looked up as strings.
        mapClassWithInjectViewNameToFieldSet.put("com.bribelix.activities.GameCompletedActivity", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("passwordEditText");
        fieldNames.add("progressBar");
        fieldNames.add("buttonLink");
        mapClassWithInjectViewNameToFieldSet.put("com.bribelix.activities.LoginProfileLinkActivity", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("buttonSend");
        fieldNames.add("priceText");
        fieldNames.add("buttonRules");
        fieldNames.add("buttonSkip");
        mapClassWithInjectViewNameToFieldSet.put("com.bribelix.activities.GameSMSActivity", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("fragmentHolder");
        fieldNames.add("progressBar");
        fieldNames.add("adsBannerView");
        fieldNames.add("earnedKeysLayout");
        mapClassWithInjectViewNameToFieldSet.put("com.bribelix.activities.GameInputActivity", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("progressBar");
        mapClassWithInjectViewNameToFieldSet.put("com.bribelix.activities.LoginFacebookActivity", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("buttonRankings");
        fieldNames.add("buttonSettings");
        fieldNames.add("progressBar");
        fieldNames.add("buttonProfiles");
        fieldNames.add("buttonHelp");
        fieldNames.add("buttonFreeGame");
        fieldNames.add("buttonEen");
        fieldNames.add("buttonDuel");
        fieldNames.add("adsSplashView");
        fieldNames.add("buttonTvGame");
        // Replaces only the InjectView entry for HomeActivity. Its Inject entry,
        // playServiceManager, sits in the other inner map and is unaffected.
        mapClassWithInjectViewNameToFieldSet.put("com.bribelix.activities.HomeActivity", fieldNames);

        fieldNames = new HashSet<String>();
        // Order has no effect in a HashSet.
        fieldNames.add("button2");
        fieldNames.add("button3");
        fieldNames.add("alertText");
        fieldNames.add("button1");
        // NotificationDialog is keyed under both annotations: retroManager and gameManager under
        // Inject, and these four under InjectView.
        mapClassWithInjectViewNameToFieldSet.put("com.bribelix.dialogs.NotificationDialog", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("buttonInvites");
        fieldNames.add("buttonChallenge");
        mapClassWithInjectViewNameToFieldSet.put("com.bribelix.activities.GameDuelIntroActivity", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("hintText");
        fieldNames.add("progressBar");
        fieldNames.add("buttonStart");
        mapClassWithInjectViewNameToFieldSet.put("com.bribelix.activities.GameHintActivity", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("infoText");
        fieldNames.add("buttonCancel");
        fieldNames.add("buttonRetry");
        fieldNames.add("titleText");
        mapClassWithInjectViewNameToFieldSet.put("com.bribelix.dialogs.GameRetryDialog", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("image");
        fieldNames.add("shareButton");
        fieldNames.add("name");
        fieldNames.add("description");
        fieldNames.add("continueButton");
        // Names such as image, name and description are short, but they are compared only as
        // literal strings, so they need to match the fragment's fields exactly.
        mapClassWithInjectViewNameToFieldSet.put("com.bribelix.fragments.BadgeDialogFragment", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("progressBar");
        fieldNames.add("buttonStart");
        mapClassWithInjectViewNameToFieldSet.put("com.bribelix.activities.GameFreeGameIntroActivity", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("clockBase");
        fieldNames.add("clockHours");
        fieldNames.add("waitingText");
        fieldNames.add("buttonContinue");
        fieldNames.add("clockMinutes");
        mapClassWithInjectViewNameToFieldSet.put("com.bribelix.activities.GameDuelWaitActivity", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("buttonLogout");
        fieldNames.add("headerText");
        fieldNames.add("versionText");
        fieldNames.add("switchSound");
        fieldNames.add("switchInvitable");
        fieldNames.add("switchMusic");
        mapClassWithInjectViewNameToFieldSet.put("com.bribelix.activities.SettingsActivity", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("emailEditText");
        fieldNames.add("postalEditText");
        fieldNames.add("progressBar");
        fieldNames.add("lastNameEditText");
        fieldNames.add("birthDayPicker");
        fieldNames.add("birthDayPickerText");
        fieldNames.add("countrySpinner");
        fieldNames.add("switchNewsletter");
        fieldNames.add("confirmButton");
        fieldNames.add("firstNameEditText");
        fieldNames.add("genderSpinner");
        // At eleven names this is the largest InjectView set.
        mapClassWithInjectViewNameToFieldSet.put("com.bribelix.activities.LoginProfileActivity", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("buttonCancel");
        fieldNames.add("buttonAbort");
        // AbortDuelDialog, like GameRetryDialog and OpponentLeftDuelDialog, has entries under both
        // annotations.
        mapClassWithInjectViewNameToFieldSet.put("com.bribelix.dialogs.AbortDuelDialog", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("hintText");
        fieldNames.add("progressBar");
        fieldNames.add("keyboardView");
        fieldNames.add("earnedKeysLayout");
        fieldNames.add("sendButton");
        mapClassWithInjectViewNameToFieldSet.put("com.bribelix.activities.GameFinalActivity", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("listView");
        fieldNames.add("emptyText");
        fieldNames.add("progressBar");
        mapClassWithInjectViewNameToFieldSet.put("com.bribelix.activities.GameInvitesActivity", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("webView");
        fieldNames.add("progressBar");
        mapClassWithInjectViewNameToFieldSet.put("com.bribelix.activities.HelpActivity", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("progressBar");
        fieldNames.add("buttonStart");
        fieldNames.add("priceText");
        mapClassWithInjectViewNameToFieldSet.put("com.bribelix.activities.GameTVGameIntroActivity", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("emailEditText");
        fieldNames.add("buttonLoginVrt");
        fieldNames.add("passwordEditText");
        fieldNames.add("progressBar");
        fieldNames.add("buttonForgotPassword");
        fieldNames.add("buttonCreateAccount");
        mapClassWithInjectViewNameToFieldSet.put("com.bribelix.activities.LoginVrtActivity", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("infoText");
        fieldNames.add("titleText");
        fieldNames.add("buttonOk");
        mapClassWithInjectViewNameToFieldSet.put("com.bribelix.dialogs.ErrorDialog", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("logInFBButton");
        fieldNames.add("logInOtherButton");
        mapClassWithInjectViewNameToFieldSet.put("com.bribelix.activities.LoginSplashActivity", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("progressBar");
        fieldNames.add("gridView");
        mapClassWithInjectViewNameToFieldSet.put("com.bribelix.activities.ProfileActivity", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("tabs");
        fieldNames.add("viewPager");
        mapClassWithInjectViewNameToFieldSet.put("com.bribelix.activities.LeaderBoardActivity", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("listView");
        fieldNames.add("emptyText");
        fieldNames.add("progressBar");
        fieldNames.add("emptyButton");
        // empty and emptyText are separate strings, so both stay in the set as two distinct
        // fields.
        fieldNames.add("empty");
        mapClassWithInjectViewNameToFieldSet.put("com.bribelix.activities.FriendsListActivity", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("buttonAbort");
        mapClassWithInjectViewNameToFieldSet.put("com.bribelix.dialogs.OpponentLeftDuelDialog", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("emailEditText");
        fieldNames.add("progressBar");
        fieldNames.add("buttonForgotPassword");
        mapClassWithInjectViewNameToFieldSet.put("com.bribelix.activities.LoginForgotPasswordActivity", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("listView");
        fieldNames.add("emptyText");
        fieldNames.add("progressBar");
        mapClassWithInjectViewNameToFieldSet.put("com.bribelix.fragments.LeaderBoardFragment", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("emailEditText");
        fieldNames.add("passwordEditText");
        fieldNames.add("progressBar");
        fieldNames.add("passwordConfirmEditText");
        fieldNames.add("buttonRegister");
        fieldNames.add("textView");
        mapClassWithInjectViewNameToFieldSet.put("com.bribelix.activities.LoginRegisterActivity", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("progressBar");
        // After this last put, the InjectView map holds 31 classes and the Inject map 17. Each of
        // these class names is also listed in fillClassesContainingInjectionPointSet.
        mapClassWithInjectViewNameToFieldSet.put("com.bribelix.activities.GameTimerActivity", fieldNames);

    }

	/**
	 * Writes nothing, so the caller's method map keeps exactly what it had, and no inner map is
	 * created for any annotation.
	 */
	@Override
    public void fillAnnotationClassesAndMethods(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToMethodsSet){
        // Not impl
    }

	/**
	 * Same two-level shape as the field map, but each inner set holds constructor signatures
	 * instead of field names. Only the Inject annotation is used here.
	 */
	@Override
    public void fillAnnotationClassesAndConstructors(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToConstructorsSet){
        String annotationClassName = "com.google.inject.Inject";
        // Get-or-create as in the field method: an existing inner map for Inject is reused, and a
        // new one is stored only when none is found.
        Map<String, Set<String>> mapClassWithInjectionNameToConstructorSet = mapAnnotationToMapClassWithInjectionNameToConstructorsSet.get(annotationClassName);
        if(null == mapClassWithInjectionNameToConstructorSet){
            mapClassWithInjectionNameToConstructorSet = new HashMap<String, Set<String>>();
            mapAnnotationToMapClassWithInjectionNameToConstructorsSet.put(annotationClassName, mapClassWithInjectionNameToConstructorSet);
        }

        // Each signature is "<init>", the JVM name for a constructor, followed by each parameter's
        // fully qualified type, separated by colons. Parameter order matters, since it is part of
        // the string.
        Set<String> constructorSet = new HashSet<String>();
        // This string yields five parameter types, Context, RetroManager,
        // PreferenceManager, DialogManager and TrackerManager. That is a five-argument constructor
        // of UserManagerImpl.
        constructorSet.add("<init>:android.content.Context:com.bribelix.managers.RetroManager:com.bribelix.managers.PreferenceManager:com.bribelix.managers.DialogManager:com.bribelix.managers.TrackerManager");
        // put replaces any earlier set for UserManagerImpl, so each class ends up with only the
        // signatures written here.
        mapClassWithInjectionNameToConstructorSet.put("com.bribelix.managers.UserManagerImpl", constructorSet);

        constructorSet = new HashSet<String>();
        // A single type after "<init>" means a one-argument constructor, here taking only a
        // Context.
        constructorSet.add("<init>:android.content.Context");
        mapClassWithInjectionNameToConstructorSet.put("com.bribelix.managers.LogManagerImpl", constructorSet);

        constructorSet = new HashSet<String>();
        // The parameter is the GameManager type, not GameManagerImpl. It also appears among the
        // bindable types, so it can be supplied by binding.
        constructorSet.add("<init>:com.bribelix.managers.GameManager");
        mapClassWithInjectionNameToConstructorSet.put("com.bribelix.managers.TimerManagerImpl", constructorSet);

        constructorSet = new HashSet<String>();
        constructorSet.add("<init>:android.content.Context:com.bribelix.managers.LogManager:com.bribelix.managers.DialogManager:com.bribelix.managers.UserManager");
        // Four parameters: Context, LogManager, DialogManager and UserManager. Each type is listed
        // in fillBindableClasses.
        mapClassWithInjectionNameToConstructorSet.put("com.bribelix.managers.GameManagerImpl", constructorSet);

        constructorSet = new HashSet<String>();
        constructorSet.add("<init>:android.content.Context:com.bribelix.managers.PreferenceManager:com.bribelix.managers.RetroManager");
        mapClassWithInjectionNameToConstructorSet.put("com.bribelix.managers.PlayServiceManagerImpl", constructorSet);

        constructorSet = new HashSet<String>();
        constructorSet.add("<init>:android.content.Context");
        mapClassWithInjectionNameToConstructorSet.put("com.bribelix.managers.PreferenceManagerImpl", constructorSet);

        constructorSet = new HashSet<String>();
        constructorSet.add("<init>:android.content.Context:com.bribelix.managers.LogManager:com.bribelix.managers.PreferenceManager:com.bribelix.managers.TrackerManager");
        // RetroManagerImpl takes LogManager, PreferenceManager and TrackerManager. Each of these
        // classes has an injected constructor here, so building one can mean building those first.
        mapClassWithInjectionNameToConstructorSet.put("com.bribelix.managers.RetroManagerImpl", constructorSet);

        constructorSet = new HashSet<String>();
        constructorSet.add("<init>:android.content.Context:com.bribelix.managers.LogManager:com.bribelix.managers.PreferenceManager");
        mapClassWithInjectionNameToConstructorSet.put("com.bribelix.managers.SoundManagerImpl", constructorSet);

        constructorSet = new HashSet<String>();
        constructorSet.add("<init>:android.content.Context:com.bribelix.managers.PreferenceManager");
        // After this last put, nine classes have one constructor signature each, and each of these
        // classes is also in the injection-point class set.
        mapClassWithInjectionNameToConstructorSet.put("com.bribelix.managers.TrackerManagerImpl", constructorSet);

    }

	/**
	 * Adds 44 distinct class names. Checked entry by entry, this is exactly the union of the class
	 * keys written by the field method under both annotations and by the constructor method.
	 * Adding a class to any of those maps means adding it here too. Duplicates are ignored by the
	 * HashSet.
	 */
	@Override
    public void fillClassesContainingInjectionPointSet(HashSet<String> classesContainingInjectionPointsSet){
        // Entries come in no meaningful order; the set is only tested for membership.
        classesContainingInjectionPointsSet.add("com.bribelix.activities.GameCompletedActivity");
        classesContainingInjectionPointsSet.add("com.bribelix.activities.LoginProfileLinkActivity");
        classesContainingInjectionPointsSet.add("com.bribelix.managers.UserManagerImpl");
        classesContainingInjectionPointsSet.add("com.bribelix.managers.TimerManagerImpl");
        classesContainingInjectionPointsSet.add("com.bribelix.managers.GameManagerImpl");
        classesContainingInjectionPointsSet.add("com.bribelix.activities.GameSMSActivity");
        classesContainingInjectionPointsSet.add("com.bribelix.gcm.GameService");
        classesContainingInjectionPointsSet.add("com.bribelix.managers.PlayServiceManagerImpl");
        classesContainingInjectionPointsSet.add("com.bribelix.activities.GameInputActivity");
        classesContainingInjectionPointsSet.add("com.bribelix.activities.LoginFacebookActivity");
        classesContainingInjectionPointsSet.add("com.bribelix.activities.HomeActivity");
        classesContainingInjectionPointsSet.add("com.bribelix.dialogs.NotificationDialog");
        classesContainingInjectionPointsSet.add("com.bribelix.activities.GameDuelIntroActivity");
        classesContainingInjectionPointsSet.add("com.bribelix.dialogs.GameRetryDialog");
        classesContainingInjectionPointsSet.add("com.bribelix.fragments.BadgeDialogFragment");
        classesContainingInjectionPointsSet.add("com.bribelix.activities.GameHintActivity");
        // GcmIntentService appears only under Inject fields, with six names, but it must still be
        // listed here.
        classesContainingInjectionPointsSet.add("com.bribelix.gcm.GcmIntentService");
        classesContainingInjectionPointsSet.add("com.bribelix.activities.GameFreeGameIntroActivity");
        classesContainingInjectionPointsSet.add("com.bribelix.activities.GameDuelWaitActivity");
        classesContainingInjectionPointsSet.add("com.bribelix.activities.SettingsActivity");
        classesContainingInjectionPointsSet.add("com.bribelix.managers.TrackerManagerImpl");
        classesContainingInjectionPointsSet.add("com.bribelix.activities.LoginProfileActivity");
        classesContainingInjectionPointsSet.add("com.bribelix.dialogs.AbortDuelDialog");
        classesContainingInjectionPointsSet.add("com.bribelix.activities.GameFinalActivity");
        classesContainingInjectionPointsSet.add("com.bribelix.activities.GameInvitesActivity");
        classesContainingInjectionPointsSet.add("com.bribelix.activities.HelpActivity");
        classesContainingInjectionPointsSet.add("com.bribelix.managers.RetroManagerImpl");
        classesContainingInjectionPointsSet.add("com.bribelix.activities.GameTVGameIntroActivity");
        classesContainingInjectionPointsSet.add("com.bribelix.activities.LoginVrtActivity");
        classesContainingInjectionPointsSet.add("com.bribelix.dialogs.ErrorDialog");
        classesContainingInjectionPointsSet.add("com.bribelix.managers.SoundManagerImpl");
        classesContainingInjectionPointsSet.add("com.bribelix.activities.LoginSplashActivity");
        classesContainingInjectionPointsSet.add("com.bribelix.activities.ProfileActivity");
        classesContainingInjectionPointsSet.add("com.bribelix.managers.LogManagerImpl");
        classesContainingInjectionPointsSet.add("com.bribelix.activities.LeaderBoardActivity");
        classesContainingInjectionPointsSet.add("com.bribelix.activities.ToolBarActivity");
        classesContainingInjectionPointsSet.add("com.bribelix.activities.FriendsListActivity");
        classesContainingInjectionPointsSet.add("com.bribelix.dialogs.OpponentLeftDuelDialog");
        classesContainingInjectionPointsSet.add("com.bribelix.activities.LoginForgotPasswordActivity");
        classesContainingInjectionPointsSet.add("com.bribelix.managers.PreferenceManagerImpl");
        classesContainingInjectionPointsSet.add("com.bribelix.fragments.LeaderBoardFragment");
        classesContainingInjectionPointsSet.add("com.bribelix.activities.LoginRegisterActivity");
        classesContainingInjectionPointsSet.add("com.bribelix.activities.AnimationActivity");
        // GameTimerActivity is needed here for both its Inject field timerManager and its
        // InjectView field progressBar.
        classesContainingInjectionPointsSet.add("com.bribelix.activities.GameTimerActivity");

    }

    /**
     * Adds the type names treated as bindable: manager interfaces, framework view and content
     * types, and custom view classes. Every constructor parameter type used in
     * fillAnnotationClassesAndConstructors is included, for example Context, LogManager,
     * PreferenceManager and GameManager.
     */
    @Override
    public void fillBindableClasses(HashSet<String> injectedClasses){
        injectedClasses.add("com.bribelix.views.KeysEarnedLayoutView");
        injectedClasses.add("com.bribelix.views.AdsSplashView");
        // Context appears as a parameter in eight of the nine constructor signatures, and every
        // other parameter type there is also listed in this set.
        injectedClasses.add("android.content.Context");
        injectedClasses.add("com.bribelix.views.utils.AutoResizeTextView");
        injectedClasses.add("android.widget.LinearLayout");
        injectedClasses.add("android.widget.Switch");
        injectedClasses.add("com.bribelix.managers.LogManager");
        injectedClasses.add("android.widget.ImageView");
        injectedClasses.add("android.widget.FrameLayout");
        injectedClasses.add("android.support.v4.view.ViewPager");
        injectedClasses.add("in.srain.cube.views.GridViewWithHeaderAndFooter");
        injectedClasses.add("com.astuetz.PagerSlidingTabStrip");
        injectedClasses.add("com.bribelix.managers.PlayServiceManager");
        injectedClasses.add("com.bribelix.managers.DialogManager");
        injectedClasses.add("com.bribelix.managers.UserManager");
        injectedClasses.add("com.bribelix.managers.GameManager");
        injectedClasses.add("com.bribelix.managers.SoundManager");
        injectedClasses.add("com.bribelix.managers.PreferenceManager");
        injectedClasses.add("android.view.View");
        injectedClasses.add("com.bribelix.views.HomeTVGameButton");
        injectedClasses.add("android.webkit.WebView");
        injectedClasses.add("com.bribelix.views.AdsBannerView");
        injectedClasses.add("com.bribelix.managers.LifeCycleManager");
        injectedClasses.add("com.bribelix.managers.TimerManager");
        injectedClasses.add("com.bribelix.views.KeyboardView");
        injectedClasses.add("android.widget.Spinner");
        injectedClasses.add("com.bribelix.managers.TrackerManager");
        injectedClasses.add("android.widget.TextView");
        // SharedPreferences and Resources are framework types, listed alongside the manager
        // interfaces.
        injectedClasses.add("android.content.SharedPreferences");
        injectedClasses.add("com.bribelix.managers.RetroManager");
        injectedClasses.add("com.bribelix.views.SquareProgressView");
        injectedClasses.add("com.bribelix.views.RoundedButton");
        injectedClasses.add("com.bribelix.views.HomeDuelButton");
        injectedClasses.add("android.widget.ListView");
        injectedClasses.add("com.bribelix.views.HomeFreeGameButton");
        injectedClasses.add("android.widget.EditText");
        injectedClasses.add("android.content.res.Resources");
        // The two FragmentManager types are added only when the matching FragmentUtil flag is
        // true, so the set can end up with neither, one or both.
        if( FragmentUtil.hasNative ) injectedClasses.add("android.app.FragmentManager");
        // This check is independent of the one above, so both FragmentManager names are added when
        // both flags are true.
        if( FragmentUtil.hasSupport ) injectedClasses.add("android.support.v4.app.FragmentManager");

    }
}
