// Stand-in for the game's server logic (Parse cloud code): loadPlayerIds returns the uuid of up to
// `size` Profile objects, leaving out the caller's own profile when a facebookId is given (a
// facebookId key with a null value would leave out every profile without one).
Parse.Cloud.define('loadPlayerIds', async (request) => {
  const query = new Parse.Query('Profile');
  if ('facebookId' in request.params) {
    query.notEqualTo('facebookId', request.params.facebookId);
  }
  query.limit(request.params.size);
  const profiles = await query.find({ useMasterKey: true });
  return profiles.map((profile) => profile.get('uuid'));
});
